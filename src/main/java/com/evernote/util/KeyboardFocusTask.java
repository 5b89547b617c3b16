package com.evernote.util;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.evernote.food.R;

/**
 * Runnable for setting the keyboard focus on an EditText view.
 */
final class KeyboardFocusTask implements Runnable {

    /**
     * The text field we want to focus for keyboard editing.
     */
    final EditText textField;


    KeyboardFocusTask(EditText text) {
        textField = text;
    }

    /**
     * Skips hidden fields and cleared tags, which is how a request is cancelled; otherwise sends a
     * synthetic DOWN then UP at (0,0).
     */
    @Override
    public final void run() {
        // if not visible, do nothing
        if ((textField == null) || (!textField.isShown())) {
            return;
        }

        if (textField.getTag(R.string.keyboard_focus_key) == null) {
            return;
        }

        try {
            // send a DOWN and UP action to the title text field, to bring it to focus
            textField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, 0f, 0f, 0));

            textField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, 0f, 0f, 0));

        } catch (Exception ex) {
            Log.e("UIUtils", "setKeyboardFocus() ", ex);
        } finally {
            // clear the tag and the pending task so we don't try this again in the future
            synchronized (textField) {
                // Cleared on success and failure alike, so a failed attempt isn't retried.
                textField.setTag(R.string.keyboard_focus_key, null);
                UIUtils.pendingFocusTask = null;
            }
        }

    }

}
