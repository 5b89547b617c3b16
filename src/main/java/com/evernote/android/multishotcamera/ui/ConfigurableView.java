package com.evernote.android.multishotcamera.ui;

public interface ConfigurableView {
    /**
     * Key/value pairs; a non-null value overrides the shown setting for that key.
     */
    void setAttributes(String... attributes);
}
