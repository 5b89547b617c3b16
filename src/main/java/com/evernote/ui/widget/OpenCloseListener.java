package com.evernote.ui.widget;

/**
 * Told when a TopExposingScrollView opens or closes its top view.
 */
public interface OpenCloseListener
{
    void onTopOpenChanged(boolean open);
}
