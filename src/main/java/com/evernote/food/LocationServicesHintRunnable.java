/*
 * Shows the enable-location-services text in the alert view and switches the places screen to
 * Alerting, unless the activity has been destroyed.
 */
package com.evernote.food;

/**
 * Shows the alert asking to enable location services.
 */
final class LocationServicesHintRunnable implements Runnable {

    private final PlacesActivity activity;
    private final int messageId;

    LocationServicesHintRunnable(PlacesActivity activity, int messageId) {
        this.activity = activity;
        this.messageId = R.string.enable_location_services;
    }

    @Override
    public final void run() {
        if (!activity.destroyed) {
            activity.placeAlertView.setText(messageId);
            activity.setState(PlacesState.Alerting);
        }
    }
}
