/*
 * A worker thread reads the clip by id from the activity's clip DAO, then posts the outcome to the
 * activity's handler. On success the activity stores the clip, fills its screen from it, then
 * flushes pending actions. Otherwise it shows error dialog 12.
 */
package com.evernote.food.recipes;

import android.util.Log;

/** Loads a pending clip off the UI thread and hands it to the clip details screen. */
final class LoadClipTask extends Thread {

    private final ClipDetailsActivity activity;
    private final long clipId;

    LoadClipTask(ClipDetailsActivity activity, long clipId) {
        this.activity = activity;
        this.clipId = clipId;
    }

    @Override
    public void run() {
        // An exception and a missing clip both leave this null, so both end in dialog 12.
        PendingClip loaded = null;
        try {
            loaded = activity.getDataManager().getClipDao().getClip(clipId);
        } catch (Exception e) {
            Log.e("ClipActivity", "Error loading clip " + clipId, e);
        }
        // A final copy, so the posted Runnable can capture it.
        final PendingClip clip = loaded;
        activity.handler.post(new Runnable() {
            public void run() {
                if (clip == null) {
                    activity.showErrorDialog(12);
                    return;
                }
                activity.clipArticle = clip;
                activity.loadFromClip(clip);
                activity.flushPendingActions();
            }
        });
    }
}
