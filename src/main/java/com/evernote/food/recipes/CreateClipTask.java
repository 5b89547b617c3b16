/*
 * Saves a new pending clip through the clip DAO, then starts RecipeClippingService. Failures show
 * dialog 11.
 */
package com.evernote.food.recipes;

/** Queues a new clip and wakes the background clipper. */
final class CreateClipTask extends ClipDetailsTask {

    private final PendingClip clip;

    CreateClipTask(ClipDetailsActivity activity, PendingClip clip) {
        super(activity, 11);
        this.clip = clip;
    }

    @Override
    boolean save() throws Exception {
        activity.getDataManager().getClipDao().createClip(clip);
        // Runs after createClip, so the service starts only once the clip is stored.
        startClipping();
        // Returning true makes the details screen finish with the upload result.
        return true;
    }
}
