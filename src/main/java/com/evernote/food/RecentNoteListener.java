/*
 * NoteLauncher calls it on showNote's thread with the new front entry.
 */
package com.evernote.food;

/** Told when a note is shown, so the recently-viewed list can change. */
public interface RecentNoteListener {
    void onRecentNoteChanged(RecentNote note);
}
