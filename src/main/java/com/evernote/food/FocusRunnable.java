/*
 * Does nothing while focusStealer is null; otherwise KeyboardUtils hides the soft keyboard through
 * that view.
 */
package com.evernote.food;

import com.evernote.util.KeyboardUtils;

/** Hides the keyboard once the focus stealer holds the focus. */
final class FocusRunnable implements Runnable {
    final SlidingMainActivity activity;

    FocusRunnable(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.focusStealer != null) {
            KeyboardUtils.hideSoftKeyboard(activity.focusStealer);
        }
    }
}
