package com.evernote.android.multishotcamera.ui;

public interface IconChangeListener {
    void onAction();
}
