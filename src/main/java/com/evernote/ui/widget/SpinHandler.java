package com.evernote.ui.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Drives a RotatingImageView: message 1 turns it one step and schedules the next while it spins
 * in a focused window; message 2 stops stepping.
 */
final class SpinHandler extends Handler {
  final RotatingImageView view;

  SpinHandler(RotatingImageView view) {
    this.view = view;
  }

  @Override
  public final void handleMessage(Message msg) {
    if (msg.what == 1) {
      if (view.spinning && view.attached && view.hasWindowFocus) {
        view.rotation = (view.rotation + view.degreesPerStep) % 360f;
        view.invalidate();
        view.scheduleNextStep();
      }
    } else if (msg.what == 2) {
      removeMessages(1);
    }
  }
}
