package com.evernote.android.multishotcamera.ui;

/**
 * A view that can be turned to a UI rotation; implementors override one of the two names.
 */
public interface Rotatable {
    default void setOrientation(int degrees) {
        rotateTo(degrees);
    }

    default void rotateTo(int degrees) {
        setOrientation(degrees);
    }
}
