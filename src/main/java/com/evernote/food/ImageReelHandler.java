/*
 * Runs showNextImage for either message id on the thread of the looper this handler was bound to;
 * ImageRotator sends 0x0 from its own thread.
 */
package com.evernote.food;

import android.os.Handler;
import android.os.Message;

/** 0x0: the next reel picture is due; 0x1: the reel (re)starts. */
final class ImageReelHandler extends Handler {
    final MenuDrawerFragment fragment;

    ImageReelHandler(MenuDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0x0 || msg.what == 0x1) {
            fragment.showNextImage();
        }
    }
}
