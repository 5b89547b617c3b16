/*
 * Reads and writes one per-account setting, the guid of the notebook that new clips go to, stored
 * under the key ClipNotebookGuid. get resolves the account's DaoSession and wraps its database.
 * The getter and setter then go through StorageInfo against that database's writable handle.
 */
package com.evernote.food.prefs;

import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.StorageInfo;
import com.evernote.client.session.account.DaoLookup;
import com.evernote.food.dao.DaoSession;

/** An account's clip settings, kept in its client preferences: the notebook new clips go to. */
public final class ClipPreferences {

    /**
     * The key under which the notebook guid is stored in the client preferences.
     */
    private static final String CLIP_NOTEBOOK = "ClipNotebookGuid";

    private final AndroidClientDao dao;

    private ClipPreferences(AndroidClientDao dao) {
        this.dao = dao;
    }

    /**
     * Throws IllegalArgumentException when DaoLookup has no session for the id, so callers never
     * get an instance without a database.
     */
    public static ClipPreferences get(long accountId) {
        DaoSession session = DaoLookup.getSession(accountId);
        if (session == null)
            throw new IllegalArgumentException("No account " + accountId);
        return new ClipPreferences(session.getDatabase());
    }

    public String getClipNotebookGuid() throws MediaStateException {
        // Reads through the StorageInfo for this account's login info. Any value it returns is the
        // guid last stored by setClipNotebookGuid.
        return StorageInfo.forAccount(dao.getLoginInfo()).getValue(dao.getWritableDatabase(), CLIP_NOTEBOOK);
    }

    public void setClipNotebookGuid(String guid) throws MediaStateException {
        // Writes through the static StorageInfo.putValue with no login info, into the same
        // database the getter reads.
        StorageInfo.putValue(dao.getWritableDatabase(), CLIP_NOTEBOOK, guid);
    }
}
