package com.evernote.android.multishotcamera.ui;

public interface ShutterCallback extends IconChangeListener {
}
