/*
 * Walks, as a sync step, the resource rows whose data is not yet cached and whose length is above
 * zero, downloading each one's content through the ResourceDao. The constructor runs the query
 * once and records the column indexes and the data directory from login info. Callers then advance
 * with next or nextGuid, call download for the current row, and finish with close. The open cursor
 * and the column indexes are shared by these calls, so download always reads whichever row the
 * last advance reached.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.codec.HexUtil;
import com.evernote.client.dao.ClientException;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.engine.SyncStep;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class ResourceDownloadCursor implements SyncStep {
    private static final String LOG_TAG = ResourceDownloadCursor.class.getSimpleName();

    private final ResourceDao context;
    private Cursor cursor;
    private int guidColumn, noteIdColumn, hashColumn, lengthColumn;
    private int count;
    private File dataDir;

    public ResourceDownloadCursor(ResourceDao dao) throws MediaStateException {
        context = dao;
        initCursor();
    }

    private void initCursor() throws MediaStateException {

        final AndroidClientDao dbManager = context.getDatabaseManager();
        final SQLiteDatabase db = dbManager.getWritableDatabase();
        // A local cursor is used until setup succeeds, so if any check below throws, the finally
        // block closes it.
        Cursor cursor = null;

        try {
            String[] projection = { ResourceTableSchema.COL_NOTE_ID,
                                    ResourceTableSchema.COL_GUID,
                                    ResourceTableSchema.COL_HASH,
                                    ResourceTableSchema.COL_LENGTH };

            cursor = queryResources(db, projection);

            guidColumn = cursor.getColumnIndex(ResourceTableSchema.COL_GUID);
            noteIdColumn = cursor.getColumnIndex(ResourceTableSchema.COL_NOTE_ID);
            hashColumn = cursor.getColumnIndex(ResourceTableSchema.COL_HASH);
            lengthColumn = cursor.getColumnIndex(ResourceTableSchema.COL_LENGTH);
            // The length column is not part of this check.
            if (guidColumn < 0 || noteIdColumn < 0 || hashColumn < 0) {
                throw new IllegalStateException(String.format("Require GUID(%d) and NOTE-ID(%d) and RESOURCE-HASH(%d)",
                        guidColumn, noteIdColumn, hashColumn));
            }

            final LoginInfo li = dbManager.getLoginInfo();
            // The data directory comes from login info, and a missing login or an empty directory
            // stops construction.
            if (li == null || TextUtils.isEmpty(li.getDataDir())) {
                throw new IllegalArgumentException("Require data-dir in loginInfo");
            }
            dataDir = new File(li.getDataDir());

            count = (cursor != null) ? cursor.getCount() : 0;
            Log.d(LOG_TAG, "Going to download resources: " + count);

            // Hands the cursor over to the field, then nulls the local so the finally block does
            // not close the cursor now in use.
            this.cursor = cursor;
            cursor = null;

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public Cursor queryResources(SQLiteDatabase db, String[] columns) {

        // Picks rows with res_cached equal to 0 and res_length above 0; for example, a 2048-byte
        // attachment not yet on disk is returned, while a zero-length row is skipped.
        final String selection = String.format("%s=0 AND %s>0", // res_cached, res_length
                ResourceTableSchema.COL_CACHED, ResourceTableSchema.COL_LENGTH);

        Cursor cursor = db.query(ResourceTableSchema.TABLE_NAME,
                columns, selection,
                null, null, null, null);

        return cursor;
    }

    @Override
    public final boolean hasNext() {
        // Before the first move the position is -1, so a one-row cursor reports true; after one
        // moveToNext it is on the last row and reports false.
        return null != cursor && cursor.getCount() > 0 && !cursor.isLast() && !cursor.isAfterLast();
    }

    @Override
    public final String nextGuid() {
        if (cursor == null)
            throw new IllegalStateException("Cursor is null, no next entity");
        // moveToNext fails once past the last row, so an extra call throws instead of reading
        // stale data.
        if (!cursor.moveToNext())
            throw new IllegalStateException("Failed Cursor moveToNext");

        return cursor.getString(guidColumn);
    }

    @Override
    public final Object next() {
        return nextGuid();
    }

    @Override
    public final void download(SessionNoteStore noteStore) throws ClientException, IOException, NoSuchAlgorithmException {
        // Reads the row the latest next or nextGuid moved to, so it must follow one of them.
        final String guid = cursor.getString(guidColumn);
        final long noteId = cursor.getLong(noteIdColumn);
        final byte[] hashBytes = cursor.getBlob(hashColumn);
        final int length = cursor.getInt(lengthColumn);

        // The hash is stored as a blob, and writeContent receives it as hex text.
        final String hexHash = HexUtil.toHex(hashBytes);

        context.writeContent(noteStore, dataDir, guid, hexHash, length, noteId);
    }

    @Override
    public final void close() {
        // Nulling the field makes a second close do nothing and makes hasNext return false.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
}
