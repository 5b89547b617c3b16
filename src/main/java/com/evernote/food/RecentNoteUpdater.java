/*
 * Holds the fragment and the new entry; running it calls the fragment's refreshRecentNotes on
 * whatever thread it is posted to.
 */
package com.evernote.food;

/** On the UI thread: the recently-viewed list reloads after a note was shown. */
final class RecentNoteUpdater implements Runnable {
    final RecentDrawerFragment fragment;
    final RecentNote note;

    RecentNoteUpdater(RecentDrawerFragment fragment, RecentNote note) {
        this.fragment = fragment;
        this.note = note;
    }

    public void run() {
        fragment.refreshRecentNotes();
    }
}
