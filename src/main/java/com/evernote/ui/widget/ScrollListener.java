package com.evernote.ui.widget;

/**
 * Scroll listener slot of EvernoteWebView.
 */
public interface ScrollListener {
}
