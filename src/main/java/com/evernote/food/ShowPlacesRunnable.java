/*
 * Posted by LocationResultCallback to build the place from the current address on the UI thread,
 * unless the activity has been destroyed.
 */
package com.evernote.food;

final class ShowPlacesRunnable implements Runnable {

    private final LocationResultCallback owner;

    ShowPlacesRunnable(LocationResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!owner.activity.destroyed) {
            owner.activity.usePlaceFromAddress();
        }
    }
}
