package com.evernote.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evernote.food.R;

/**
 * Helper methods for dealing with Android UI
 */
public final class UIUtils {

    /**
     * The runnable to finish the keyboard focus process.
     */
    static Runnable pendingFocusTask;

    /**
     * Set the focus to the given EditText control, with hack to bring up the keyboard, if not
     * already showing. We do this by tagging the EditText, and in a timed
     * callback we do DOWN and UP touch actions to the control, causing the keyboard to be popped
     * up.
     *
     * @param primaryTextField The text control to get focus.
     */
    public static void setKeyboardFocus(EditText primaryTextField) {
        // pendingFocusTask is one static slot shared by all fields, so a new request drops the
        // reference to any earlier task.
        if (primaryTextField == null) {
            throw new NullPointerException("primaryTextField cannot be null");
        }

        // if already waiting, cancel
        clearKeyboardFocus(primaryTextField);

        // cancellation flag
        pendingFocusTask = new KeyboardFocusTask(primaryTextField);

        // The tag marks a pending request; the task does nothing once it is cleared.
        primaryTextField.setTag(R.string.keyboard_focus_key, "DATA");

        // Runs on the UI thread after 300 ms unless clearKeyboardFocus removes it first.
        primaryTextField.postDelayed(pendingFocusTask, 300);
    }

    /**
     * Clear the keyboard focus task.
     *
     * @param primaryTextField the text field for which a pending focus update needs to be cancelled.
     */
    private static void clearKeyboardFocus(EditText primaryTextField) {
        if (primaryTextField == null) {
            throw new NullPointerException("primaryTextField cannot be null");
        }

        synchronized (primaryTextField) {
            // Locking on the field pairs with the lock the task takes when it clears the tag and
            // the slot.
            if (primaryTextField.getTag(R.string.keyboard_focus_key) != null) {
                if (pendingFocusTask != null) {
                    primaryTextField.removeCallbacks(pendingFocusTask);
                    pendingFocusTask = null;
                    primaryTextField.setTag(R.string.keyboard_focus_key, null);
                }
            }
        }
    }

    /**
     * Removes descendants deepest first, then detaches currView from its parent; an exception from
     * one child is logged and the rest still run.
     */
    public static void removeViewTree(View currView) {
        if (currView == null) {
            return;
        }

        if (currView instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) currView);
            int children = viewGroup.getChildCount();
            if (children > 0) {
                for (int i = children - 1; i >= 0; --i) {
                    // Iterate backwards because removing a child shifts
                    // the later ones in the vgroup.
                    View child = null;
                    try {
                        child = viewGroup.getChildAt(i);
                        UIUtils.removeViewTree(child);
                    } catch (Exception e) {
                        Log.d("MealActivity", "error cleaning view tree", e);
                    }
                }
            }
        }

        // Remove from parent view
        // Cast the parent to viewgroup and tell it that currView
        // is going bye bye.
        ViewGroup parentView = (ViewGroup) currView.getParent();
        if (null != parentView) {
            parentView.removeView(currView);
        }

    }

}
