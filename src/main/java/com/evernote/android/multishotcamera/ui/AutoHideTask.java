package com.evernote.android.multishotcamera.ui;

// repeats the pending zoom step while a zoom button is held
final class AutoHideTask implements Runnable {
    private final ZoomControl zoomControl;

    AutoHideTask(ZoomControl zoomControl) {
        this.zoomControl = zoomControl;
    }

    @Override
    public final void run() {
        zoomControl.performAction(zoomControl.pendingAction, false);
    }
}
