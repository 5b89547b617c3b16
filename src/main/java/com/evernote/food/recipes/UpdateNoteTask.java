/*
 * Clip-details task whose save writes an edited note back through the account's DAO session in
 * order: the notebook, then the note row, then the tags.
 */
package com.evernote.food.recipes;

import com.evernote.client.dao.local.ClientNote;
import com.evernote.food.dao.DaoSession;

/** Stores a recipe note's new title, notebook and tags; the note turns dirty for the next sync. */
final class UpdateNoteTask extends ClipDetailsTask {

    private final ClientNote note;

    UpdateNoteTask(ClipDetailsActivity activity, ClientNote note) {
        super(activity, 12);
        this.note = note;
    }

    @Override
    boolean save() throws Exception {
        DaoSession session = activity.getDataManager();
        // The notebook GUID is turned into its local id first so the stored note points at the
        // chosen notebook. Without a GUID, the note's notebook id is left as it is.
        if (note.getNotebookGuid() != null)
            note.setNotebookId(session.getNotebookDao().load(note.getNotebookGuid()).getId());
        session.getNoteDao().updateNote(note);
        // Tags are written last, by name, against the note's id.
        session.getDatabase().getNoteTagDao().setTagNames(note.getNoteId(), note.getTagNames().iterator());
        return true;
    }
}
