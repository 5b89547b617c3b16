/*
 * An immutable value built once per status update; a null message tells StatusBarRunnable to keep
 * the current text.
 */
package com.evernote.food;

/** A sync's state as the drawer's status bar shows it. */
public final class SyncStatus {
    private final boolean complete;
    private final String message;

    public SyncStatus(boolean complete, String message) {
        this.complete = complete;
        this.message = message;
    }

    public boolean isComplete() {
        return complete;
    }

    public String getMessage() {
        return message;
    }
}
