/*
 * Stores tags in the local SQLite tags table and connects them to the sync engine. The interface
 * overrides at the top cast each Object to Tag and pass it to private helpers that read, insert,
 * update, merge or delete rows. Sync-driven work uses the sync database and app calls use the
 * regular database. Inserts and updates of whole tags go through toContentValues, which maps
 * fields to columns and turns a parent guid into a local parent_id, adding a placeholder row when
 * that parent is unknown. Reads come back through fillFromCursor, and the upload iterators select
 * rows by usn and dirty state.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.edam.type.Tag;
import com.evernote.client.dao.ClientException;
import com.evernote.client.dao.KeyedLookup;
import com.evernote.client.sync.engine.ClientEntitySyncData;
import com.evernote.client.sync.engine.CountTask;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;

import java.sql.SQLException;

import org.json.JSONException;

public final class TagDao extends AbstractEntityDao
        implements KeyedLookup {
    /**
     * Projection for queryIdByName, so only the row id is read.
     */
    private static final String[] ID_COLUMN = {"_id"};
    /**
     * Debug output from logDebug here and from TagLogger appears only while this is at most 3, the
     * value of Log.DEBUG. It starts at 3, so raising it silences both.
     */
    protected static volatile int logLevel4 = 3;

    @Override
    public final String getKey(Object object) {
        // A tag's sync key is its name, which the tags table keeps unique regardless of ASCII
        // case.
        return nameOf((Tag) object);
    }

    @Override
    public final void syncUpdate(Object object, String extra) throws SQLException {
        updateFromSync((Tag) object);
    }

    @Override
    public final void setKey(Object object) {
        checkUniqueName((Tag) object);
    }

    @Override
    public final int getUsn(Object object) {
        return usnOf((Tag) object);
    }

    @Override
    public final String getGuid(Object object) {
        return guidOf((Tag) object);
    }

    @Override
    public final boolean isExpunged(Object object) throws SQLException {
        // Returns the result of attemptMerge: true only when a same-named local tag was taken over
        // by the server tag.
        return attemptMerge((Tag) object);
    }

    @Override
    public final void syncCreate2(Object object) throws SQLException {
        // The row is stored clean, so updateIterator, which needs the dirty flag, does not select
        // it.
        syncCreateTag((Tag) object);
    }

    @Override
    public final void syncConflict(Object object)
            throws MediaStateException, ClientException, SQLException, JSONException {
        syncEntityTo((Tag) object);
    }

    public TagDao(AndroidClientDao dao) {
        super(dao);
    }

    @Override
    public final String getTypeName() {
        return "Tag";
    }

    private static int usnOf(final Tag object) {
        return object.getUpdateSequenceNum();
    }

    private static String guidOf(final Tag object) {
        return object.getGuid();
    }

    /**
     * Adopts a server tag into a local tag of the same name when the local one has no guid yet.
     * All reads and the write share one transaction on the sync database.
     */
    private boolean attemptMerge(Tag serverTag) throws SQLException {
        SQLiteDatabase db = dbHelper.getSyncDatabase();
        boolean succeeded = false;
        db.beginTransaction();

        try {
            // The lookup ignores case, so a local "work" matches a server "Work".
            LocalTag localTag = findByNameIn(db, nameOf(serverTag));
            if (localTag == null) {
                // Returning inside the try still runs endTransaction, and since
                // setTransactionSuccessful was not called, nothing is committed.
                Log.w("TagDao", "syncAttemptMerge on tag that doesn't exist, server entity: " + serverTag);
                return false;
            }

            // check to see if there is a tag with the desired GUID already existing locally
            LocalTag existingWithSameGuid = findByGuidIn(db, guidOf(serverTag));
            // If the guid belongs to the same row found by name, no conflict is reported here.
            // That row already has a guid, so the check below leaves it unchanged and false is
            // returned.
            if (existingWithSameGuid != null && existingWithSameGuid.getId() != localTag.getId()) {
                // we have a conflict, there is already a tag with the guid same as what we want to execute the merge with.  This isn't good
                Log.i("TagDao", "Tag name conflict w/tag but other tag with guid exists");
                return false;
            }

            // Only a tag that never got a guid is overwritten: it takes the server's fields under
            // its own local id and becomes clean. A tag that already has a guid is left alone.
            if (!localTag.isSetGuid() || localTag.getGuid().length() <= 0) {
                LocalTag otherTag = new LocalTag(serverTag, localTag.getId(), DirtyState.CLEAN);
                updateTag(db, otherTag);
                db.setTransactionSuccessful();
                succeeded = true;
            }
        } finally {
            db.endTransaction();
        }

        return succeeded;
    }

    private static String nameOf(final Tag object) {
        return object.getName();
    }

    @Override
    public final int compareKeys(final String name, final String key) {
        // Counts tags whose name matches regardless of case, and passes key through to
        // countMatches.
        return countMatches(dbHelper.getSyncDatabase(), "tags", "upper(name)=upper(?)", new String[]{name}, key);
    }

    private void checkUniqueName(final Tag object) {
        // Uses the same case-insensitive name clause as the lookups, in line with the nocase
        // unique index on name.
        ensureUniqueValue("tags", "name", 100, nameOf(object), "upper(name)=upper(?)");
    }

    @Override
    public final boolean matchItem(final String guid, final ClientEntitySyncData tag) {
        // Fills tag with the sync state stored for guid through loadSyncState and returns its
        // result.
        logDebug("TagDao.queryClientEntitySyncData called on guid(%s)", guid);
        return loadSyncState(dbHelper.getSyncDatabase(),
                guid, tag, "tags", "Tag");
    }

    /**
     * Builds a LocalTag from the first row, or returns null for a null or empty cursor. The cursor
     * is closed in every case, so callers must not use it afterwards.
     */
    private LocalTag readFirstTag(SQLiteDatabase db, Cursor cursor) {
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            LocalTag tag = new LocalTag();
            fillFromCursor(db, tag, cursor);
            return tag;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final LocalTag findById(long id) throws MediaStateException{
        // Public lookups use the regular database. Sync paths pass the sync database into the In
        // variants.
        return findByIdIn(dbHelper.getDatabase(), id);
    }

    private LocalTag findByIdIn(SQLiteDatabase db, long id) {
        Cursor cursor = queryCursor(db,
                "tags", null, "_id=?", new String[]{Long.toString(id)}, null);
        return readFirstTag(db, cursor);
    }

    private LocalTag findByGuidIn(SQLiteDatabase db, String guid) {
        Cursor cursor = queryCursor(db,
                "tags", null, "guid=?", new String[]{guid}, null);
        return readFirstTag(db, cursor);
    }

    public final LocalTag findByName(String name) throws MediaStateException {
        return findByNameIn(dbHelper.getDatabase(), name);
    }

    /**
     * Names match regardless of case, so "Work" finds a row stored as "WORK".
     */
    public final LocalTag findByNameIn(SQLiteDatabase db, String name) {
        Cursor cursor = queryCursor(db,
                "tags", null, "upper(name)=upper(?)", new String[]{name}, null);
        return readFirstTag(db, cursor);
    }

    public final long getIdByName(String name) throws MediaStateException {
        return queryIdByName(dbHelper.getDatabase(), name);
    }

    /**
     * Returns -1 when no tag has this name or its _id is null, and the row id otherwise.
     */
    private long queryIdByName(SQLiteDatabase db, String name) {
        long id = -1L;
        Cursor cursor = queryCursor(db,
                "tags", ID_COLUMN, "upper(name)=upper(?)", new String[]{name}, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return id;
            }
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            if (!cursor.isNull(idIndex)) {
                id = cursor.getLong(idIndex);
            }
            return id;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final long getIdByGuidIn(SQLiteDatabase db, String guid) {
        // toContentValues calls this to resolve a parent guid and treats a negative result as an
        // unknown parent.
        return getIdByGuid(db, "tags", guid);
    }

    public final long getIdByGuid(String guid) throws MediaStateException {
        return getIdByGuid(dbHelper.getDatabase(), "tags", guid);
    }

    /**
     * Unlike readFirstTag, this reads the cursor's current row and leaves moving and closing the
     * cursor to the caller.
     */
    public final LocalTag readTag(SQLiteDatabase db, Cursor cursor) {
        LocalTag tag = new LocalTag();
        fillFromCursor(db, tag, cursor);
        return tag;
    }

    public final Cursor queryAll()
            throws MediaStateException {
        return queryAll(dbHelper.getDatabase(), "tags");
    }

    public final Cursor queryAllSorted() throws MediaStateException {
        return queryCursor(dbHelper.getDatabase(),
                "tags",
                null,
                null,
                null,
                "name COLLATE LOCALIZED ASC");
    }

    /**
     * The prefix is upper-cased and given a trailing %. SQLite LIKE ignores ASCII case, so "wo"
     * becomes "WO%" and still matches "work".
     */
    public final Cursor queryByNamePrefix(String prefix) throws MediaStateException {
        return queryCursor(dbHelper.getDatabase(),
                "tags",
                null,
                "name LIKE ?",
                new String[]{prefix.toUpperCase() + "%"},
                "name COLLATE LOCALIZED ASC");
    }

    public final long createForwardReference(String guid)
            throws MediaStateException, SQLException {
        return insertForwardReference(dbHelper.getDatabase(), guid);
    }

    /**
     * Inserts a row for a tag known only by its guid and returns the new row id.
     */
    private static long insertForwardReference(SQLiteDatabase db, String guid)
            throws SQLException {
        ContentValues values = new ContentValues();
        values.put("forward_ref", Boolean.valueOf(true));
        values.put("dirty", Integer.valueOf(DirtyState.CLEAN.getValue()));
        values.put("guid", guid);
        // A usn of -1 keeps the placeholder out of both upload queries, which select usn=0 and
        // usn>0. Being clean, it is also not treated as a local edit.
        values.put("usn", Integer.valueOf(-1));
        // The unique name index allows any number of NULL names, so several placeholders can exist
        // at once.
        values.putNull("name");
        values.putNull("parent_id");
        logDebug("createForwardReferenceTag on guid(%s) values: %s", guid, values);

        // When reached from toContentValues inside an insert or update transaction, Android nests
        // this transaction inside the outer one.
        db.beginTransaction();
        try {
            long id = db.insert("tags", null, values);
            logDebug("createForwardReferenceTag created, guid(%s) id(%d)", guid, id);
            // insert reports failure as -1 instead of throwing. Here that becomes an SQLException,
            // and the transaction rolls back.
            if (id < 0) {
                String err = "Failed create of forward reference: " + values;
                Log.w("TagDao", err);
                throw new SQLException(err);
            }
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    private void syncCreateTag(Tag object) throws SQLException {
        logDebug("syncCreate on entity(%s)", object);
        SQLiteDatabase db = dbHelper.getSyncDatabase();
        db.beginTransaction();

        try {
            ContentValues values = toContentValues(db, object);
            // toContentValues sets dirty only for a LocalTag, and the column is NOT NULL, so a
            // plain server Tag needs it set here.
            values.put("dirty", Integer.valueOf(DirtyState.CLEAN.getValue()));
            logDebug("syncCreate using values(%s)", values);
            // A duplicate guid or case-insensitive name breaks a unique index and throws. That
            // rolls back the whole transaction, including any forward reference created for the
            // parent.
            db.insertOrThrow("tags", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public final void createTag(LocalTag tag) throws MediaStateException, SQLException {
        insertTag(dbHelper.getDatabase(), tag);
    }

    /**
     * Mutates tag: marks it dirty with usn 0 so createIterator's usn=0 query picks it up for
     * upload, then stores the new row id back into it. No transaction is opened here; the caller's
     * database handle governs that.
     */
    public final void insertTag(SQLiteDatabase database, LocalTag tag) throws SQLException {
        tag.setDirtyState(DirtyState.DIRTY);
        tag.setUsn(0);
        ContentValues values = toContentValues(database, tag);
        logDebug("createTag: tag(%s) values(%s)", new Object[]{tag.toString(), values.toString()});
        tag.setId(database.insertOrThrow("tags", null, values));
    }

    /**
     * Targets the row by local id when set, or by guid otherwise. With neither, it throws before
     * touching the database.
     */
    private void updateTag(SQLiteDatabase db, LocalTag tag) throws SQLException {
        String field;
        String value;
        if (tag.isSetId()) {
            field = "_id=?";
            value = Long.toString(tag.getId());
            logDebug("updateImpl using id(%d)", Long.valueOf(tag.getId()));
        } else if (tag.isSetGuid()) {
            field = "guid=?";
            value = tag.getGuid();
            logDebug("updateImpl using guid(%s)", tag.getGuid());
        } else {
            Log.w("TagDao", "Neither ID nor GUID for update");
            throw new IllegalArgumentException("Neither ID nor GUID for update");
        }
        db.beginTransaction();

        try {
            ContentValues values = toContentValues(db, tag);
            logDebug("updateImpl tag(%s) values(%s)", tag, values);
            int rowCount = db.update("tags", values, field, new String[]{value});
            // An update that matches no row throws and rolls back, instead of being silently
            // ignored.
            if (rowCount <= 0) {
                String err = "Failed update of tag: " + tag.toString();
                Log.w("TagDao", err);
                throw new SQLException(err);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void updateFromSync(Tag object) throws SQLException {
        logDebug("updateTag guid(%s)", object.getGuid());
        // The server copy is written as clean, so the updated row is not queued as a local edit.
        LocalTag localTag = new LocalTag(object, DirtyState.CLEAN, false);
        updateTag(dbHelper.getSyncDatabase(), localTag);
    }

    public final void updateUsnAndGuid(SQLiteDatabase database, long id,
            int usn, String guid) throws ClientException {
        updateAfterServerUpload(database, "tags", id, usn, guid);
    }

    /**
     * Expunges the tag with this guid in one sync transaction. It returns false, after committing
     * the empty transaction, when no such row exists, and true once the row is deleted. The tag's
     * children are moved to its own parent and its note links are removed first.
     */
    @Override
    public final boolean validate(String guid) {
        boolean result;
        logDebug("syncExpunge on guid(%s)", guid);
        NoteTagDao noteTagDao = dbHelper.getNoteTagDao();
        String[] whereArgs = {guid};
        SQLiteDatabase db = dbHelper.getSyncDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = queryCursor(db,
                    "tags", new String[]{"_id", "parent_id"}, "guid=?", whereArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                logDebug("syncExpunge: already gone");
                db.setTransactionSuccessful();
                result = false;
            } else {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                int parentIdColumn = cursor.getColumnIndexOrThrow("parent_id");
                long oldParentId = -1;
                if (!cursor.isNull(parentIdColumn)) {
                    oldParentId = cursor.getLong(parentIdColumn);
                }
                if (cursor != null) {
                    cursor.close();
                }
                ContentValues values = new ContentValues();
                // Example: deleting tag 5 whose parent is 2 sets parent_id to 2 on tag 5's
                // children. If tag 5 had no parent, its children get a null parent_id.
                if (oldParentId < 0) {
                    values.putNull("parent_id");
                } else {
                    values.put("parent_id", Long.valueOf(oldParentId));
                }

                logDebug("syncExpunge: updates for parent ID, values:" + values);
                int count = db.update("tags", values, "parent_id=?", new String[]{Long.toString(id)});
                noteTagDao.deleteNoteTagsForTag(db, id);
                // Exactly one row must be deleted. Any other count throws, and the finally block
                // rolls back the child and note-link changes as well.
                count = db.delete("tags", "guid=?", whereArgs);
                if (count != 1) {
                    throw new IllegalStateException("Failed to update single, known-existing tag with GUID " + guid);
                }
                db.setTransactionSuccessful();
                result = true;
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    private void syncEntityTo(Tag object)
            throws MediaStateException, ClientException, SQLException, JSONException {
        resolveSyncConflict(object, "tags");
    }

    @Override
    public final CountTask expungeIterator() {
        return null;
    }

    /**
     * Selects synced tags that were edited locally: usn above 0 and marked dirty. The iterator
     * takes ownership of the cursor, which is closed here only if building the iterator fails.
     */
    @Override
    public final MeasureTask updateIterator()
            throws MediaStateException {
        logDebug("queryUploadUpdateIterator called");
        String where = "usn>0 AND dirty=" + DirtyState.DIRTY.getValue();
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor = null;
        try {
            cursor = queryCursor(db,
                    "tags", null, where, null, null);
            return new TagUploadUpdateIterator(cursor, this);
        } catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }
    }

    /**
     * Selects tags never uploaded, which insertTag marks with usn 0. Forward references carry -1
     * and are excluded.
     */
    @Override
    public final FetchTask createIterator()
            throws MediaStateException {
        logDebug("queryUploadCreateIterator called");
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor = null;
        try {
            cursor = queryCursor(db,
                    "tags", null, "usn=0", null, null);
            return new TagUploadCreateIterator(cursor, this);
        } catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }
    }

    /**
     * Maps a Tag to column values. dirty and forward_ref are written only for a LocalTag.
     * parent_id comes from a LocalTag's parent id when set; otherwise a parent guid is resolved to
     * a local id; otherwise it is null.
     */
    private ContentValues toContentValues(SQLiteDatabase database, final Tag object) throws SQLException {
        ContentValues values = new ContentValues();
        putStringOrNull(values, object.isSetGuid(), "guid", guidOf(object));
        putRequiredString(values, object.isSetName(), "name", nameOf(object));
        putRequiredInt(values, object.isSetUpdateSequenceNum(), "usn", usnOf(object));

        boolean isSetParent;
        if (object instanceof LocalTag) {
            LocalTag tag = (LocalTag)object;
            putRequiredInt(values, tag.isSetDirty(), "dirty", tag.getDirtyState().getValue());
            putBooleanOrNull(values, tag.isSetForwardRef(), "forward_ref", tag.getForwardRef());
            if (tag.isSetParentId()) {
                values.put("parent_id", tag.getParentId());
                isSetParent = true;
            } else {
                isSetParent = false;
            }
        } else {
            isSetParent = false;
        }

        // Example: a parent guid not yet in the table makes insertForwardReference add a
        // placeholder, say id 12, and parent_id becomes 12. With a null database the parent guid
        // is ignored and parent_id is written as null.
        if (!isSetParent && object.isSetParentGuid() && database != null) {
            long ruid = getIdByGuidIn(database, object.getParentGuid());
            if (ruid < 0L) {
                ruid = insertForwardReference(database, object.getParentGuid());
            }
            values.put("parent_id", ruid);
        } else if (!isSetParent) {
            values.putNull("parent_id");
        }

        return values;
    }

    public final void readFromCursor(Tag syncEntity, Cursor cursor) throws MediaStateException {
        fillFromCursor(dbHelper.getDatabase(), syncEntity, cursor);
    }

    /**
     * Copies only columns present in the cursor, so a narrow projection leaves other fields
     * untouched. For a LocalTag, the parent's guid is looked up from parent_id and set only when
     * non-empty. A null db skips that lookup.
     */
    public final void fillFromCursor(SQLiteDatabase db, Tag syncEntity, Cursor cursor) {
        String string = getStringOrNull(cursor, "guid");
        if (string != null) {
            syncEntity.setGuid(string);
        }

        string = getStringOrNull(cursor, "name");
        if (string != null) {
            syncEntity.setName(string);
        }

        int column = getColumnIndexOrNegative(cursor, "usn");
        if (column >= 0) {
            syncEntity.setUpdateSequenceNum(cursor.getInt(column));
        }

        if (syncEntity instanceof LocalTag) {
            LocalTag tag = (LocalTag) syncEntity;

            column = getColumnIndexOrNegative(cursor, "_id");
            if (column >= 0) {
                tag.setId(cursor.getLong(column));
            }

            column = getColumnIndexOrNegative(cursor, "parent_id");
            if (column >= 0) {
                long parentId = cursor.getLong(column);
                ((LocalTag) syncEntity).setParentId(parentId);
                if (db != null) {
                    String parentGuid = getGuidById(db, "tags", parentId);
                    if (!TextUtils.isEmpty(parentGuid)) {
                        tag.setParentGuid(parentGuid);
                    }
                }
            }

            column = getColumnIndexOrNegative(cursor, "dirty");
            if (column >= 0) {
                tag.setDirtyState(DirtyState.fromValue(cursor.getInt(column)));
            }

            column = getColumnIndexOrNegative(cursor, "forward_ref");
            if (column >= 0) {
                tag.setForwardRef(cursor.getInt(column) != 0);
            }
        }
    }

    /**
     * String.format runs only when logLevel4 allows debug output.
     */
    private static void logDebug(String format, Object... args) {
        if (logLevel4 <= 3) {
            Log.d("TagDao", String.format(format, args));
        }
    }
}
