/*
 * Both helpers get InputMethodManager from the view's context. Showing acts on the view itself,
 * while hiding uses only its window token.
 */
package com.evernote.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows or hides the soft keyboard for a view. */
public final class KeyboardUtils {
    /**
     * SHOW_IMPLICIT is a soft request, and the system may ignore it when the view does not have
     * input focus.
     */
    public static void showSoftKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A view that is not attached to a window has a null token, and then nothing is hidden.
     */
    public static void hideSoftKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
