/*
 * Implemented by fragments whose shown content is compared by a string id.
 */
package com.evernote.food;

/** A view fragment that names what it shows, so an intent with the same "ExtraViewId" brings it back. */
public interface ViewIdProvider {
    String getViewId();
}
