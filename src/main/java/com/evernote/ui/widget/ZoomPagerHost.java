package com.evernote.ui.widget;

/**
 * The pager that a TopExposingScrollView exposes at its top: told the visible top height and
 * keyboard changes, asked for the caption height that stays covered.
 */
public interface ZoomPagerHost
{
    int getCaptionHeight();

    void scrollToPosition(int dragTop);

    void onKeyboardVisibilityChanged(boolean visible);
}
