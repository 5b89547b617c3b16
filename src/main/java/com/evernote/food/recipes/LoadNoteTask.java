package com.evernote.food.recipes;

import android.util.Log;

import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.food.dao.DaoSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Loads a recipe note (with its tag names) off the UI thread and hands it to the clip details screen. */
final class LoadNoteTask extends Thread {

    private final ClipDetailsActivity activity;
    private final long noteId;

    LoadNoteTask(ClipDetailsActivity activity, long noteId) {
        this.activity = activity;
        this.noteId = noteId;
    }

    static ClientNote load(DaoSession session, long noteId) throws Exception {
        ClientNote note = session.getNoteDao().getNote(noteId);
        if (note == null)
            return null;
        AndroidClientDao dao = session.getDatabase();
        List<String> names = new ArrayList<String>();
        for (Iterator it = note.getTagIterator(); it.hasNext();)
            names.add(dao.getUserDao().findById(((Number) it.next()).longValue()).getName());
        note.setTagNames(names);
        return note;
    }

    @Override
    public void run() {
        ClientNote loaded = null;
        try {
            loaded = load(activity.getDataManager(), noteId);
        } catch (Exception e) {
            Log.e("ClipActivity", "Error loading note " + noteId, e);
        }
        final ClientNote note = loaded;
        activity.handler.post(new Runnable() {
            public void run() {
                if (note == null) {
                    activity.showErrorDialog(12);
                    return;
                }
                activity.note = note;
                activity.loadFromNote(note);
                activity.flushPendingActions();
            }
        });
    }
}
