package com.evernote.android.multishotcamera.ui;

/**
 * Told when the zoom buttons are released.
 */
public interface ZoomListener {
}
