/*
 * Loads one resource row, found either by guid or by local _id, into a read-only snapshot: note
 * id, content length, hex hash, whether the content and the recognition data are cached, the
 * recognition type, and the data directory from login info. Both constructors delegate to load,
 * which throws ClientException when no row matches or when the hash is NULL.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.codec.HexUtil;
import com.evernote.client.dao.ClientException;
import com.evernote.client.session.LoginInfo;

import java.io.File;

public final class ResourceTarget {
    /**
     * Provides both the query helper and the dbHelper that supplies login info.
     */
    final ResourceDao dao;

    private long noteId;
    private int length;
    private String hash;
    private boolean cached;
    private boolean recoaltCached;
    private int recoaltType;
    private File mDataDir;

    private void load(SQLiteDatabase db, final String selection, final String[] args) throws ClientException {

        final String[] projection = { ResourceTableSchema.COL_NOTE_ID,
                                      ResourceTableSchema.COL_HASH,
                                      ResourceTableSchema.COL_LENGTH,
                                      ResourceTableSchema.COL_CACHED,
                                      ResourceTableSchema.COL_RECOALT_TYPE,
                                      ResourceTableSchema.COL_RECOALT_CACHED };

        Cursor cursor = dao.queryCursor(db, ResourceTableSchema.TABLE_NAME, projection, selection, args, null);

        try {
            // args[0] is the guid or the id as text, so the error names the key that was looked
            // up; only the first matching row is read.
            if (cursor == null || !cursor.moveToFirst())
                throw new ClientException("Resource.key", args[0]);

            noteId = cursor.getLong(cursor.getColumnIndexOrThrow(ResourceTableSchema.COL_NOTE_ID));
            length = cursor.getInt(cursor.getColumnIndexOrThrow(ResourceTableSchema.COL_LENGTH));

            int index = cursor.getColumnIndexOrThrow(ResourceTableSchema.COL_HASH);
            // A NULL hash is an error here, not an empty string.
            if (cursor.isNull(index))
                throw new ClientException("Resource.data.hash", args[0]);
            hash = HexUtil.toHex(cursor.getBlob(index));

            index = cursor.getColumnIndexOrThrow(ResourceTableSchema.COL_CACHED);
            // Both a NULL value and 0 count as not cached.
            cached = !cursor.isNull(index) && 0 != cursor.getInt(index);

            index = cursor.getColumnIndexOrThrow(ResourceTableSchema.COL_RECOALT_TYPE);
            recoaltCached = false;
            // -1 stands for no recognition data; in that case recoaltCached stays false and its
            // column is never read.
            recoaltType = cursor.isNull(index) ? -1 : cursor.getInt(index);
            if (recoaltType != -1) {
                index = cursor.getColumnIndexOrThrow(ResourceTableSchema.COL_RECOALT_CACHED);
                recoaltCached = !cursor.isNull(index) && 0 != cursor.getInt(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Read after the cursor is closed, so the directory comes from the session's login info
        // rather than from the row.
        LoginInfo login = dao.dbHelper.getLoginInfo();
        mDataDir = new File(login.getDataDir());
    }

    public ResourceTarget(ResourceDao context, SQLiteDatabase db, String key) throws ClientException {
        this.dao = context;

        // load resource data by "guid" of Resource.key
        load(db, ResourceTableSchema.COL_GUID + "=?", new String[] { key });
    }

    public ResourceTarget(ResourceDao context, SQLiteDatabase mDb, long localId) throws ClientException {
        this.dao = context;

        // load resource data by "_id"
        load(mDb, ResourceTableSchema.COL__ID + "=?", new String[] { Long.toString(localId) });
    }

    public final long getNoteId() {
        return noteId;
    }

    public final String getHash() {
        return hash;
    }

    public final File getDataDir() {
        return mDataDir;
    }

    public final boolean isCached() {
        return cached;
    }

    public final boolean isRecoaltCached() {
        return recoaltCached;
    }

    public final int getRecoaltType() {
        return recoaltType;
    }
}
