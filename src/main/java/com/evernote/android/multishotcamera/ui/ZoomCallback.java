package com.evernote.android.multishotcamera.ui;

public interface ZoomCallback {
    void onZoom(int value);

    default void onZoomChanged(int value) {
        onZoom(value);
    }
}
