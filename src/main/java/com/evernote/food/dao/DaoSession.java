package com.evernote.food.dao;

import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.ResourceDao;

/** The recipes' view of an account's meal database: recipe notes, their resources, pending clips. */
public class DaoSession {

    private final AndroidClientDao dao;
    private final NoteDao noteDao;

    public DaoSession(AndroidClientDao dao) {
        this.dao = dao;
        this.noteDao = new NoteDao(dao);
    }

    public final AndroidClientDao getDatabase() {
        return dao;
    }

    public final NoteDao getNoteDao() {
        return noteDao;
    }

    public final ResourceDao getResourceDao() {
        return dao.getResourceDao();
    }
}
