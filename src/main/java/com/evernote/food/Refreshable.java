/*
 * Implemented by MyMealsFragment, whose refresh also works before its list exists.
 */
package com.evernote.food;

/** A main fragment whose content is reloaded on resume and after a sync. */
public interface Refreshable {
    void refresh();
}
