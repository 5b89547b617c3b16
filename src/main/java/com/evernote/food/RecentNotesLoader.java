/*
 * Reads NoteLauncher's snapshot on this thread, keeps each note the fragment's note dao still
 * finds, and posts the result to the fragment's handler, whose thread hands it to the adapter.
 */
package com.evernote.food;

import java.util.ArrayList;
import java.util.List;

/** Loads the recently viewed notes off the UI thread (those still in the account's database) and shows them. */
final class RecentNotesLoader extends Thread {
    final RecentDrawerFragment fragment;

    RecentNotesLoader(RecentDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final List notes = new ArrayList();
        try {
            com.evernote.food.dao.NoteDao dao = fragment.getNoteDao();
            for (Object o : NoteLauncher.getRecentNotes()) {
                RecentNote note = (RecentNote) o;
                // With no dao, every recent note is kept.
                if (dao == null || dao.getNoteById(note.getNoteId()) != null) notes.add(note);
            }
        } catch (Exception e) {
            android.util.Log.e("RecentDrawerFragment", "Error loading recent notes", e);
        }
        fragment.handler.post(new Runnable() {
            public void run() {
                RecentDrawerFragment.access$1600(fragment);
                // Skipped when the adapter does not exist yet.
                if (fragment.adapter != null) fragment.adapter.setNotes(notes);
            }
        });
    }
}
