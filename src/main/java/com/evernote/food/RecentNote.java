/*
 * Immutable entry built by NoteLauncher.showNote: viewedAt is System.currentTimeMillis at the
 * moment of showing, and noteId is what duplicates are matched on and what the adapter returns as
 * the item id.
 */
package com.evernote.food;

/** A note the user viewed (a recipe or a meal): its row, title and when it was shown. */
public final class RecentNote {
    private final long noteId;
    private final String title;
    private final long viewedAt;

    RecentNote(long noteId, String title, long viewedAt) {
        this.noteId = noteId;
        this.title = title;
        this.viewedAt = viewedAt;
    }

    public long getNoteId() {
        return noteId;
    }

    public String getTitle() {
        return title;
    }

    public long getViewedAt() {
        return viewedAt;
    }
}
