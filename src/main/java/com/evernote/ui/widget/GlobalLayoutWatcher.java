package com.evernote.ui.widget;

import android.view.ViewTreeObserver;

/**
 * Re-checks the soft keyboard on every global layout of the window content.
 */
final class GlobalLayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener
{
    final TopExposingScrollView view;

    GlobalLayoutWatcher(TopExposingScrollView view)
    {
        this.view = view;
    }

    @Override
    public final void onGlobalLayout()
    {
        view.checkKeyboard();
    }
}
