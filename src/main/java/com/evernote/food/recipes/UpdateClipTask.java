/*
 * Clip-details task whose save writes the pending clip through the clip DAO, and starts clipping
 * for a clip left incomplete.
 */
package com.evernote.food.recipes;

import com.evernote.food.dao.ClipState;

/** Stores a pending clip's edits; a clip put back to clip (or upload) wakes the background clipper. */
final class UpdateClipTask extends ClipDetailsTask {

    private final PendingClip clip;

    UpdateClipTask(ClipDetailsActivity activity, PendingClip clip) {
        super(activity, 12);
        this.clip = clip;
    }

    @Override
    boolean save() throws Exception {
        activity.getDataManager().getClipDao().updateClip(clip);
        // An incomplete clip starts clipping and counts as saved, and a complete clip counts as
        // saved. Any other state returns false.
        if (clip.getState() == ClipState.CLIP_INCOMPLETE) {
            startClipping();
            return true;
        }
        return clip.getState() == ClipState.CLIP_COMPLETE;
    }
}
