package com.evernote.ui.widget;

/**
 * Told by EvernoteWebView whenever its scroll extent is computed with content present.
 */
public interface ScrollCallback {
    void onContentScroll();
}
