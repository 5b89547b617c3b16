/*
 * Sets the location field hint from the activity's location source: current location, image
 * location, or no hint for any other source, including Unknown. It does nothing once the activity
 * is destroyed.
 */
package com.evernote.food;

/**
 * Updates the location field hint.
 */
final class PlacesHintUpdater implements Runnable {

    private final PlacesActivity activity;

    PlacesHintUpdater(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.destroyed) {
            if (activity.locationSource == LocationSource.CurrentLocation) {
                activity.locationEdit.setHint(R.string.current_location);
            } else if (activity.locationSource == LocationSource.ImageLocation) {
                activity.locationEdit.setHint(R.string.image_location);
            } else {
                activity.locationEdit.setHint(null);
            }
        }
    }
}
