/*
 * Applies the window soft-input mode shared by the recipe form screens.
 */
package com.evernote.food.recipes;

import android.app.Activity;
import android.view.WindowManager;

/** Window set-up shared by the recipe form screens: the keyboard resizes the form instead of covering it. */
final class ActivityHelper {

    private ActivityHelper() {
    }

    static void setup(Activity activity) {
        // The two flags combine: ADJUST_RESIZE shrinks the window for the keyboard, and
        // STATE_HIDDEN keeps the keyboard closed when the screen opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
