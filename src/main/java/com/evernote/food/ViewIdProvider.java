package com.evernote.food;

/** A fragment of the sliding main screen that shows one item, found again by its view id. */
public interface ViewIdProvider {
    String getViewId();
}
