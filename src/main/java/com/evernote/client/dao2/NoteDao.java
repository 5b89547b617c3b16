/*
 * Stores notes as rows of the SQLite "notes" table, with each note's content kept in a file at
 * <dataDir>/n<noteId>/content.enml, and acts as the notes sync source. Server notes come in
 * through syncCreate2, syncUpdate and syncConflict and are written as clean rows. Local edits
 * through saveNewNote and updateNote are marked dirty so that createIterator (usn=0) and
 * updateIterator (usn>0) pick them up for upload. A status column follows content download: 1 on
 * forward-reference placeholders, 2 when synced without local content, 3 while writeContent is
 * writing, 4 once content is in place. Most helpers open their own transaction, which joins the
 * caller's transaction on Android, so a failure anywhere rolls back the whole outer operation.
 */
package com.evernote.client.dao2;

import com.evernote.client.dao.local.ClientNote;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import lombok.SneakyThrows;

import com.evernote.client.dao.ClientException;
import com.evernote.client.dao.SyncSource;
import com.evernote.client.util.ContentStream;
import com.evernote.client.util.FileUtils;
import com.evernote.client.data.body.FileDataBody;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.engine.ClientEntitySyncData;
import com.evernote.client.sync.engine.CountTask;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;
import com.evernote.client.sync.engine.SyncStep;
import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.NoteAttributes;

/**
 * Note DAO backed by Android SQLite, which also acts as the sync source for
 * notes.  Notes are usually addressed by GUID, but also by their local ID.
 * The note GUID or key passed in through the SyncSource interface should be
 * treated as an opaque thing by this module.
 */
public class NoteDao
        extends AbstractEntityDao
        implements SyncSource {
    /**
     * Threshold for logDebug and logInfo, compared against android.util.Log levels; warnings
     * ignore it. It is volatile so a change made on one thread is seen by logging on others.
     */
    protected static volatile int logLevel2 = Log.DEBUG;

    /**
     * Android log tag shared by Log.w/Log.i calls here and by the three log helpers at the end of
     * the class.
     */
    private static final String TAG = "NoteDao";

    /**
     * The base class keeps the holder, which the rest of this class reaches as dbHelper for
     * databases, login info and the other DAOs.
     */
    public NoteDao(AndroidClientDao dao) {
        super(dao);
    }

    /**
     * Casts to an EDAM note and returns its content length through getContentLength, which yields
     * 0 for a null note or an unset length.
     */
    @Override
    public final int idOf(Object item) {
        return getContentLength((com.evernote.edam.type.Note) item);
    }

    /**
     * The sync key is not used; the note's own GUID selects the row, and the work runs on the sync
     * database.
     */
    @Override
    public void syncUpdate(Object item, String syncKey)
            throws MediaStateException, SQLException, JSONException {
        syncUpdate((com.evernote.edam.type.Note) item);
    }

    /**
     * Returns the note's stored content hash bytes unchanged, or null when the note is null or has
     * no hash set.
     */
    @Override
    public final byte[] serialize(Object item) {
        return getContentHash((com.evernote.edam.type.Note) item);
    }

    @Override
    public final int getUsn(Object item) {
        return usnOf((com.evernote.edam.type.Note) item);
    }

    @Override
    public final String getGuid(Object item) {
        return guidOf((com.evernote.edam.type.Note) item);
    }

    @Override
    public boolean isExpunged(Object item) {
        return false;
    }

    /**
     * Inserts the server note as a new clean row with status 2 and leaves its content file alone.
     */
    @Override
    public void syncCreate2(Object item)
            throws MediaStateException, SQLException, JSONException {
        insertSyncNote((com.evernote.edam.type.Note) item);
    }

    /**
     * Keeps the local edit as a new unsynced note and inserts the server version beside it; see
     * resolveConflict.
     */
    @Override
    public final void syncConflict(Object item)
            throws MediaStateException, ClientException, SQLException, JSONException {
        resolveConflict((com.evernote.edam.type.Note) item);
    }

    @Override
    public String getTypeName() {
        return "Note";
    }
    
    /**
     * Get the USN of an EDAM note
     */
    private static int usnOf(com.evernote.edam.type.Note cn) {
        return cn.getUpdateSequenceNum();
    }

    /**
     * Get the GUID of an EDAM note
     */
    private static String guidOf(com.evernote.edam.type.Note cn) {
        return cn.getGuid();
    }

    /**
     * Implementation of the sync-source.  Returns meta-data about the current
     * state of notes' synchronization.
     */
    @Override
    public final boolean matchItem (String syncKey, ClientEntitySyncData cssd) throws ClientException {
        logDebug("NoteDao.queryClientEntitySyncData: called with guid(%s)", syncKey);
        // Only the columns needed to describe local sync state are fetched; the note body is never
        // loaded here.
        final String SELECT_COLUMNS[] = new String[] {
                "usn", "dirty", "status",
                "content_length", "content_hash", "content_class",
            };
        Cursor cursor = null;
        boolean haveData = false;
        try {
            cursor = queryCursor (
                    dbHelper.getSyncDatabase(), TABLE_NAME, SELECT_COLUMNS, "guid=?", new String[] { syncKey }, null);
            // haveData is assigned inside the condition, so a missing row returns false and leaves
            // cssd untouched.
            if (cursor==null || !(haveData = cursor.moveToFirst()))
                return false;
            // In this state, we strip off content data LEST we be asked to
            //  sync the actual note.
            int noteState = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            // A NULL content_length counts as 0, which sends the row to the branch that reports no
            // length or hash.
            int contentLength = 0;
            {
                int clIdx = cursor.getColumnIndexOrThrow("content_length");
                if (!cursor.isNull(clIdx))
                    contentLength = cursor.getInt(clIdx);
            }
            String contentClass = null;
            {
                int ccIdx = cursor.getColumnIndexOrThrow("content_class");
                contentClass = cursor.isNull(ccIdx) ? null : cursor.getString(ccIdx);
            }
            // Length and hash are reported only for status 3 or 4, where a content file is being
            // written or is in place. Example: a row with status 2 and content_length 1200 is
            // reported with length 0 and a null hash, while the same row with status 4 reports
            // 1200 and its stored hash.
            if (contentLength > 0 && (noteState == 4 || noteState == 3)) {
                byte[] hash = cursor.getBlob(cursor.getColumnIndexOrThrow("content_hash"));
                cssd.setLocalState (
                        cursor.getInt(cursor.getColumnIndexOrThrow("usn")),
                        !isClean(cursor),
                        contentClass,
                        contentLength,
                        hash);
            } else {
                cssd.setLocalState (
                        cursor.getInt(cursor.getColumnIndexOrThrow("usn")),
                        !isClean(cursor),
                        contentClass,
                        0, null);   // Intentionally strip the length and hash info
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Reaching here means moveToFirst succeeded, so this is always true.
        return haveData;
    }
    
    /**
     * Looks the note up on the writable database; returns null when no row has this GUID.
     */
    public ClientNote getNoteByGuid(String guid)
            throws MediaStateException, ClientException 
    {
        return getNoteByGuid(dbHelper.getWritableDatabase(), guid);
    }

    /**
     * Passes every column (null projection) so fillNoteFromCursor can build the full note.
     */
    private ClientNote getNoteByGuid(SQLiteDatabase db, String guid)
            throws MediaStateException, ClientException
    {
        return readFirstNote(db, queryCursor(db, TABLE_NAME, null, "guid=?", new String[] { guid }, null));
    }
    
    /**
     * Looks the note up by local row ID on the writable database; returns null when no such row
     * exists.
     */
    public ClientNote getNoteById(long noteId)
            throws MediaStateException, ClientException
    {
        return getNoteById(dbHelper.getWritableDatabase(), noteId);
    }
    
    public ClientNote getNoteById(SQLiteDatabase db, long noteId)
            throws MediaStateException, ClientException
    {
        // The numeric ID is bound as a string argument to the "_id=?" selection.
        return readFirstNote(db, queryCursor(db, TABLE_NAME, null, "_id=?", new String[] { Long.toString(noteId) }, null));
    }
    
    /**
     * Builds a note from the cursor's current row without moving or closing the cursor; the caller
     * positions it and closes it.
     */
    public final ClientNote getNoteFromCursor(Cursor cursor)
            throws MediaStateException, ClientException
    {
        return readNote(dbHelper.getWritableDatabase(), cursor, true, true, true, true);
    }

    /**
     * Creates a fresh ClientNote and fills it from the cursor's current row, including tags,
     * notebook GUID, application data and resources.
     */
    public ClientNote readNote(
            SQLiteDatabase db,
            Cursor cursor,
            boolean cFullBuild,
            boolean cMissingRefsPermitted,
            boolean cFwdRefPermitted,
            boolean cSkipResourceDataCheck)
            throws MediaStateException, ClientException
    {
        ClientNote note = new ClientNote();
        fillNoteFromCursor(db, note, cursor, true, true, true, true);
        return note;
    }
    
    /**
     * Returns an open cursor over every note row; the caller owns it and must close it.
     */
    public final Cursor getAllNotesCursor()
            throws MediaStateException
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return queryAll(db, TABLE_NAME);
    }

    /**
     * Callers in this class treat a negative result as "no such note" (see fetchContent and
     * removeContentByGuid).
     */
    public final long getNoteIdByGuid(SQLiteDatabase db, String guid) {
        return getIdByGuid(db, TABLE_NAME, guid);
    }

    public final long getNoteIdByGuid(String guid) throws MediaStateException {
        return getIdByGuid(dbHelper.getWritableDatabase(), TABLE_NAME, guid);
    }

    /**
     * The argument is a notebook ID. NOTE_EXISTS_QUERY yields one row when any note belongs to
     * that notebook and none otherwise, so the row count answers the question.
     */
    public final boolean hasNote(long notebookId) 
            throws MediaStateException
    {
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                NOTE_EXISTS_QUERY, new String[] { Long.toString(notebookId) });
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    
    /**
     * COUNT(*) counts every row in the table, forward-reference placeholders included; 0 is
     * returned if the cursor has no row.
     */
    public final int getNoteCount()
            throws MediaStateException
    {
        int noteCount = 0;
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + TABLE_NAME, null);
        try {
            if (cursor != null && cursor.moveToFirst())
                noteCount = cursor.getInt(0);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return noteCount;
    }
    
    /**
     * Counts rows whose notebook_id matches via NOTE_COUNT_QUERY; returns 0 when the cursor is
     * null or empty.
     */
    public final int countNotesInNotebook(long notebookId)
            throws MediaStateException
    {
        int noteCount = 0;
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                NOTE_COUNT_QUERY, new String[] { Long.toString(notebookId) });
        try {
            if (cursor != null && cursor.moveToFirst())
                noteCount = cursor.getInt(0);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return noteCount;
    }
    
    /**
     * Reads the first note of the cursor and closes the cursor.
     * If the cursor is empty, returns null.
     */
    private ClientNote readFirstNote(SQLiteDatabase db, Cursor cursor)
            throws MediaStateException, ClientException
    {
        // The finally block closes the cursor on every path, including when fillNoteFromCursor
        // throws.
        try {
            if (cursor == null || !cursor.moveToFirst())
                return null;
            ClientNote note = new ClientNote();
            fillNoteFromCursor(db, note, cursor, true, true, true, true);
            return note;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    
    /**
     * Inserts a fully formed ClientNote into the database, not touching any content data
     */
    private long insertNote(SQLiteDatabase db, ClientNote note)
            throws SQLException
    {
        // The row insert and its tag links commit together; when called from saveNewNote this
        // joins that outer transaction.
        db.beginTransaction();
        try {
            // full=true so the GUID and USN are written along with the other fields.
            ContentValues values = buildContentValues(db, note, true);
            logDebug("Creating note(%s) values(%s)", note, values.toString());
            long newId = db.insertOrThrow(TABLE_NAME, null, values);
            // Tag links are written only when the note carries tags, and they are keyed by the new
            // row ID.
            if (note.hasTags())
                setNoteTags(db, newId, note.getTagIterator());
            db.setTransactionSuccessful();
            return newId;
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Writes the provided string to the note's content file and stores its
     * hash and length.
     */
    private void saveNoteContent(SQLiteDatabase db, long noteId, String content)
            throws ClientException, IOException, NoSuchAlgorithmException 
    {
        // The content file lives at <dataDir>/n<noteId>/content.enml; openContentWriter creates
        // the note directory if needed.
        LoginInfo loginInfo = dbHelper.getLoginInfo();
        final File dataDir = new File(loginInfo.getDataDir());
        ContentStream stream = openContentWriter(dataDir, noteId, true);
        try {
            stream.write(content);
            // The stream is closed before reading its hash and length so that buffered data is
            // flushed and counted.
            stream.close();
            // dirty=false leaves the dirty column as it is; saveNewNote has already set the note
            // dirty.
            updateContentHash(db, noteId, stream.getHash(), (int)stream.getLength(), false);
        } catch (Exception ex) {
            // On any failure the partly written content file is removed before the exception is
            // rethrown, so no half-written file stays behind.
            File notePath = getNoteDir(dataDir, noteId);
            File contentPath = new File(notePath, CONTENT_FILENAME);
            if (contentPath.exists())
                contentPath.delete();
            throw ex;
        }
    }
    
    /**
     * Saves the provided note and all associated state (e.g. resources) into
     * the database, marking as dirty so as to push up to the service.
     */
    protected final void saveNewNote(SQLiteDatabase db, ClientNote note, String content)
            throws ClientException, IOException, NoSuchAlgorithmException, SQLException
    {
        // Dirty with USN 0 is exactly what createIterator selects, so the note is queued for
        // creation on the server; status 4 records that its content is present locally.
        note.setDirtyState(DirtyState.DIRTY);
        note.setUpdateSequenceNum(0);
        note.setStatus(4);

        if (content != null) {
            // These provisional values are replaced by saveNoteContent, which records the hash and
            // length computed while writing the file.
            note.setContentLength(content.length());
            note.setContentHash(com.evernote.codec.HexUtil.md5Twice(content));
        }
        // Truncates to whole seconds in milliseconds. Example: 1700000123456 becomes
        // 1700000123000.
        long timeNow = (System.currentTimeMillis() / 1000L) * 1000L;
        if (!note.isSetCreated())
            note.setCreated(timeNow);
        note.setUpdated(timeNow);
        db.beginTransaction();
        try {
            // buildContentValues needs a notebook ID or GUID; without either, the note goes into
            // the default notebook.
            if (!note.hasNotebookId() && !note.isSetNotebookGuid()) {
                NotebookDao nbd = dbHelper.getNotebookDao();
                if (nbd == null)
                    throw new IllegalArgumentException("Require default notebook or NotebookDao");
                note.setNotebookId(nbd.readDefaultNotebookId(db));
            }
            long newId = insertNote(db, note);
            // The ID must be set before the content file and application data are saved, since
            // both are keyed by it.
            note.setNoteId(newId);  // Note, this is the only time this is okay.  It's new.
            // A failure while writing content escapes before setTransactionSuccessful, so the
            // inserted row is rolled back as well.
            if (content != null)
                saveNoteContent(db, newId, content);
            saveApplicationData(db, newId, note);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * This convenience method allows a client to create an empty note, optionally
     * prepopulating notebook and simple fields, like tags.
     * 
     * @param note Can be populated
     */
    public final void createEmptyNote(ClientNote note)
            throws ClientException, IOException, NoSuchAlgorithmException, SQLException
    {
        // Uses EMPTY_NOTE_CONTENT, so the new note gets a content file holding an empty en-note
        // document.
        saveNewNote(dbHelper.getWritableDatabase(), note, EMPTY_NOTE_CONTENT);
    }

    /**
     * Inserts a new EDAM note (e.g. during a sync).  Content is left alone.
     */
    protected final long insertSyncNote(SQLiteDatabase db, com.evernote.edam.type.Note cn)
            throws MediaStateException, SQLException
    {
        // The status and dirty puts come after buildContentValues and override any values it
        // wrote, so server notes always start clean with status 2.
        ContentValues values = buildContentValues(db, cn, true);
        values.put("status", 2);
        values.put("dirty", DirtyState.CLEAN.getValue());
        db.beginTransaction();
        try {
            long newId = db.insertOrThrow(TABLE_NAME, null, values);
            // Tag GUIDs from the server are resolved to local tag IDs inside their own nested
            // transaction.
            if (cn.isSetTagGuids())
                setNoteTagsInTransaction(db, newId, cn.getTagGuidsIterator());
            saveApplicationData(db, newId, cn);
            ResourceDao rdao = dbHelper.getResourceDao();
            if (rdao != null) {
                // buildContentValues either puts notebook_id or throws, so this check only guards
                // against that rule changing.
                Long nbId = values.getAsLong("notebook_id");
                if (nbId == null) {
                    throw new IllegalStateException("NOTEBOOK_ID not found in content values!");
                }
                // The resource delta compares stored resources for the new row with those of a
                // clean ClientNote wrapping the server note.
                ResourceDelta rdelta = rdao.computeDelta(
                        db, newId, new ClientNote(cn, DirtyState.CLEAN, nbId.longValue()));
                rdao.applyDelta(db, rdelta);
            } else {
                logDebug("No ResourceDao defined", new Object[0]);
            }
            db.setTransactionSuccessful();
            return newId;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts the given, server note into the database. Content is left alone.
     */
    public void insertSyncNote(com.evernote.edam.type.Note note)
            throws MediaStateException, SQLException, JSONException {
        // Runs on the sync database.
        insertSyncNote(dbHelper.getSyncDatabase(), note);
    }
    
    /**
     * Updates the non-content fields of a ClientNote.  CN must have the ID
     * set.  The dirty flag is up to the caller.
     */
    @SneakyThrows
    private void updateBody(
            SQLiteDatabase db,
            ClientNote clientNote,
            boolean rewriteUpdated,
            boolean updateResources,
            boolean fullGuidPass)
    {
        // @SneakyThrows lets the checked exceptions of the helpers below escape without being
        // declared.
        if (clientNote == null || !clientNote.hasNoteId()) {
            logDebug("updateBody param check failed on cn(%s)", clientNote);
            throw new IllegalArgumentException("Require client note and ID");
        }

        final long noteId =  clientNote.getNoteId();
        if (rewriteUpdated) {
            // Same whole-second truncation as saveNewNote, applied only when the caller asks for a
            // new updated time.
            long timeNow = (System.currentTimeMillis() / 1000L) * 1000L;
            clientNote.setUpdated(timeNow);
        }
        
        db.beginTransaction();
        try {
            // fullGuidPass becomes the full flag: updateNote passes false so GUID and USN keep
            // their stored values, while syncUpdate passes true to overwrite them with the
            // server's.
            ContentValues cv = buildContentValues(db, clientNote, fullGuidPass);
            logDebug("updateBody called with cn(%s), found values(%s)", clientNote, cv);
            
            int rows = db.update(TABLE_NAME, cv, "_id=?", new String[]{ Long.toString(noteId) });
            // Zero rows means no note with this ID; the SQLException skips
            // setTransactionSuccessful and rolls back.
            if (rows <= 0) {
                String errStr = String.format("Failed update of note(%d)", noteId);
                logInfo(errStr, new Object[0]);
                throw new SQLException(errStr);
            } else {
                // Tag links are replaced only when the note has tags; otherwise the existing links
                // stay as they are.
                if (clientNote.hasTags())
                    setNoteTags(db, noteId, clientNote.getTagIterator());
                else
                    logDebug("updateBody: skipping tag assocation update", new Object[0]);
            }
            
            saveApplicationData(db, clientNote.getNoteId(), clientNote);

            // Resources are reconciled only on the sync path; a local edit through updateNote
            // leaves them untouched.
            if (updateResources) {
                ResourceDao rdao = dbHelper.getResourceDao();
                if (rdao != null) {
                    ResourceDelta rdelta = rdao.computeDelta(db, noteId, clientNote);
                    logDebug("updateBody: " + rdelta, new Object[0]);
                    rdao.applyDelta(db, rdelta);
                } else {
                    logDebug("No ResourceDao defined", new Object[0]);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Changes the status of a note, e.g. while downloading content.
     */
    protected static void updateStatus(SQLiteDatabase db, long noteId, int status)
            throws ClientException 
    {
        // Only statuses 1 through 5 are accepted; anything else is rejected before the database is
        // touched.
        if (status != 1 &&
                status != 4 &&
                status != 2 &&
                status != 3 &&
                status != 5)
            throw new IllegalArgumentException("Invalid state: " + status);
        String where = "_id=?";
        String[] whereArgs = { Long.toString(noteId) };
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.beginTransaction();
        try {
            int rows = db.update(TABLE_NAME, values, where, whereArgs);
            // "_id" matches at most one row, so more than one updated row is treated as an
            // internal error and rolled back.
            if (rows > 1) {
                throw new IllegalStateException("Internal Error: Updated > 1 row!");
            } else if (rows == 0) {
                // No matching row raises ClientException naming the missing note ID.
                throw new ClientException("Note.id", Long.toString(noteId));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Resets a note's status to 2, the state of a synced note whose content
     * has not been written locally.
     */
    private void markNoteAsNew(long noteId)
            throws MediaStateException, ClientException
    {
        // Uses the writable database rather than any database the caller holds.
        updateStatus(dbHelper.getWritableDatabase(), noteId, 2);
    }

    /**
     * Updates an note to be dirty.  It is upsynced at next convenience.
     */
    public final void markNoteDirty(SQLiteDatabase db, long noteId)
            throws ClientException
    {
        // Sets the dirty column of the row with this ID to DIRTY through the base-class helper.
        updateDirtyById(db, TABLE_NAME, noteId, DirtyState.DIRTY);
    }

    /**
     * @see #markNoteDirty(SQLiteDatabase, long)
     */
    public final void markNoteDirty(long noteId) 
            throws MediaStateException, ClientException 
    {
        updateDirtyById(dbHelper.getWritableDatabase(), TABLE_NAME, noteId, DirtyState.DIRTY);
    }

    /**
     * Marks a note as being cleaned.
     */
    public final void markNoteCleaning(SQLiteDatabase db, long noteId)
            throws ClientException
    {
        // CLEANING is the intermediate dirty state written before an upload completes.
        updateDirtyById(db, TABLE_NAME, noteId, DirtyState.CLEANING);
    }
    
    public final void updateShareKey(long noteId, String shareKey)
            throws MediaStateException, ClientException, SQLException 
    {
        // The note is loaded first so the update is refused unless the row exists and already has
        // a server GUID.
        ClientNote clientNote = dbHelper.getAndroidNoteDao().getNoteById(noteId);
        if (clientNote == null || !clientNote.hasNoteId() || !clientNote.isSetGuid()) {
            logDebug("updateShareKey param check failed on cn(%s)", clientNote);
            throw new IllegalArgumentException("Require client note and ID and GUID to be set");
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            // Only note_share_key is written; the dirty state and the updated time are left alone.
            cv.put("note_share_key", shareKey);
            int rows = db.update(TABLE_NAME, cv, "_id=?", new String[]{ Long.toString(noteId) });
            if (rows <= 0) {
                String errStr = String.format("Failed update of note(%d)", noteId);
                logInfo(errStr, new Object[0]);
                throw new SQLException(errStr);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Updates a ClientNote, not touching its content data, and marks it dirty.
     * If the client is editing a note, this is the method to use.  The note ID
     * must be set.
     */
    public final void updateNote(ClientNote cn)
            throws MediaStateException
    {
        updateNote(dbHelper.getWritableDatabase(), cn);
    }

    /**
     * Updates a ClientNote, not touching its content data, and marks it dirty.
     * If the client is editing a note, this is the method to use.  The note ID
     * must be set.
     */
    public final void updateNote(SQLiteDatabase db, ClientNote cn) {
        // The ID selects the row in updateBody, so a note without one is logged and rejected.
        if (!cn.hasNoteId()) {
            IllegalArgumentException err = new IllegalArgumentException("ClientNote ID required for update");
            Log.w(TAG, "ClientNote ID required for update", err);
            throw err;
        }
        // Set before updateBody so buildContentValues writes the DIRTY value; updateBody then
        // rewrites the updated time but leaves GUID, USN and resources alone.
        cn.setDirtyState(DirtyState.DIRTY);
        updateBody(db, cn, true, false, false);
    }
    
    /**
     * Records the size and hash of a note after an upload.
     */
    public final void updateContentHash(SQLiteDatabase db, long noteId, int size, String hash)
            throws ClientException
    {
        // Delegates to the base-class helper, which records size and hash once the server has the
        // note.
        updateAfterServerUpload(db, TABLE_NAME, noteId, size, hash);
    }

    /**
     * Update just the content hash and length of a note, optionally marking
     * it dirty.
     */
    public static void updateContentHash(
            SQLiteDatabase db,
            long noteId,
            byte hash[],
            int size,
            boolean dirty)
            throws ClientException
    {
        // Only hash, length and optionally dirty are written; the content file itself is not
        // touched.
        ContentValues cv = new ContentValues();
        cv.put("content_hash", hash);
        cv.put("content_length", size);
        // A true flag is stored in the dirty column; false leaves the column unchanged.
        if (dirty)
            cv.put("dirty", true);
        db.beginTransaction();
        try {
            int rows = db.update(TABLE_NAME, cv, "_id=?", new String[] { Long.toString(noteId) });
            // Zero updated rows means no note with this ID and raises ClientException.
            if (rows == 0)
                throw new ClientException("Note.id", Long.toString(noteId));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Update an existing note to match an EDAM note and assume the note is
     * up-to-date with the server as an implementation of the data-pull sync side.
     */
    protected final ClientNote syncUpdate(SQLiteDatabase db, com.evernote.edam.type.Note en)
            throws MediaStateException, SQLException 
    {
        // The notebook GUID is required because findNotebookId resolves it, or creates a forward
        // reference for it, to get the local notebook ID.
        if (!en.isSetNotebookGuid())
            throw new IllegalArgumentException("syncUpdate requires notebook guid");
        String where = "guid=?";
        String[] whereArgs = { en.getGuid() };
        ClientNote cn;
        db.beginTransaction();
        try {
            long notebookId = findNotebookId(db, en.getNotebookGuid());
            cn = new ClientNote(en, DirtyState.CLEAN, notebookId);
            Cursor cursor = null;
            try {
                cursor = queryCursor(db, TABLE_NAME, new String[] { "_id", "status" }, where, whereArgs, null);
                long id;
                // syncUpdate only updates; a server note with no local row is an error here and
                // goes through syncCreate2 instead.
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new IllegalStateException("Unable to find note for syncUpdate: " + en.getGuid());
                } else {
                    // A forward-reference row (status 1) becomes status 2, a real synced note
                    // without local content.
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 1)
                        cn.setStatus(2);
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    cn.setNoteId(id);
                }
                // Tags are replaced from the server's tag GUIDs, resolved to local IDs.
                if (en.isSetTagGuids())
                    setNoteTagsInTransaction(db, id, en.getTagGuidsIterator());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            cn.setDirtyState(DirtyState.CLEAN);
            // No timestamp rewrite (the server's updated time is kept), resources reconciled, and
            // GUID and USN written from the server note.
            updateBody(db, cn, false, true, true);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return cn;
    }

    /**
     * Update an existing note to match an EDAM note and assume the note is
     * up-to-date with the server as an implementation of the data-pull sync side.
     */
    public void syncUpdate(com.evernote.edam.type.Note en)
            throws MediaStateException, SQLException, JSONException
    {
        // Runs on the sync database.
        syncUpdate(dbHelper.getSyncDatabase(), en);
    }
    
    /**
     * When a note actually gets expunged at the server, it (and all dependent
     * tables) drop out of sight.
     */
    @Override
    public final boolean validate(String guid)
            throws ClientException
    {
        // Returns true when a row with this GUID existed and was either deleted or converted;
        // false when none existed.
        return expungeOrConvertByGuid(dbHelper.getSyncDatabase(), guid);
    }

    /**
     * When a note actually gets expunged at the server, it (and all dependent
     * tables) drop out of sight.
     *
     * If the note has local modifications, we convert these to a new note.
     */
    @SneakyThrows
    private boolean expungeOrConvertByGuid(SQLiteDatabase db, String guid)
            throws ClientException
    {
        Cursor cursor = null;
        String where = "guid=?";
        String[] whereArgs = { guid };
        db.beginTransaction();
        try {
            final String COUNT_COLUMNS[] = new String[] { "_id", "dirty" };
            long _id;
            boolean hasDirtyChanges;
            cursor = queryCursor(db, TABLE_NAME, COUNT_COLUMNS, where, whereArgs, null);
            // With no matching row the empty transaction is still committed and false is returned.
            if (cursor == null || !cursor.moveToFirst()) {
                db.setTransactionSuccessful();
                return false;   // Nothing to see here, move along...
            }
            _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            int dirtyIdx = cursor.getColumnIndexOrThrow("dirty");
            // A NULL dirty column counts as clean, so such a note is deleted rather than kept.
            if (cursor.isNull(dirtyIdx))
                hasDirtyChanges = false;
            else
                hasDirtyChanges = (cursor.getInt(dirtyIdx) != 0);
            // The cursor is closed and cleared before further writes so the finally block does not
            // close it again.
            cursor.close();
            cursor = null;

            // A note with unsent local changes is kept as a new note without GUID; a clean note is
            // removed entirely.
            if (hasDirtyChanges)
                convertToNewNote(db, where, whereArgs);
            else
                expungeNote(db, _id);
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null)
                cursor.close();
            db.endTransaction();
        }
        return true;
    }

    /**
     * Delete the specified note from the database and expunge the note content.
     */
    @SneakyThrows
    protected void expungeNote(SQLiteDatabase db, long noteId) {
        NoteTagDao noteTags = dbHelper.getNoteTagDao();
        dbHelper.getResourceDao();

        String whereArgs[] = new String[] { Long.toString(noteId) };
        db.beginTransaction();
        try {
            // Remove all tags
            noteTags.setTagIds(db, noteId, null);
            // Delete resources for note
            ResourceDao.deleteByNoteId(db, noteId);
            // Remove the main note row
            int updateCount = db.delete(TABLE_NAME, "_id=?", whereArgs);
            // The caller has already seen this row, so anything other than exactly one deleted row
            // rolls the transaction back.
            if (updateCount != 1)
                throw new IllegalStateException("Failed to update single, known-existing note with noteId " + noteId);
            // Delete the data directory, which may not exist
            File noteRoot = getNoteDir(dbHelper.getLoginInfo(), noteId);
            // The note directory may never have been created, so FileNotFoundException is only
            // logged; any other error is rethrown and rolls back the database changes.
            try {
                FileUtils.delete(noteRoot, true);
            } catch (FileNotFoundException err) {
                logWarning("%s during expunge %s: %s", err.getClass().getName(), noteRoot, err.getMessage());
            } catch (Exception err) {
                throw err;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Converts the matching note into a new note (USN=0, null GUID) to allow
     * the local note to survive and be upsynced.
     */
    private void convertToNewNote(
            SQLiteDatabase db,
            String where,
            String[] whereArgs)
            throws ClientException
    {
        // Logs only the first where argument, or null when there is none.
        Log.i(TAG, "convertToNewNote whereArgs=" + (whereArgs==null || whereArgs.length==0 ? null : whereArgs[0]));
        
        ContentValues values = new ContentValues();
        // USN 0 with a null GUID, together with the dirty flag the note already has, is what
        // createIterator selects, so the note is uploaded as a new note.
        values.put("usn", 0);
        values.putNull("guid");

        db.beginTransaction();
        try {
            long noteId = findNoteId(db, where, whereArgs);
            // Resources are reset only when a matching row was found; -1 from findNoteId means
            // none.
            if (noteId != -1) {
                AndroidClientDao databaseHolder = getDatabaseHolder();
                ResourceDao resourceDao = ((databaseHolder != null) ? databaseHolder.getResourceDao() : null);
                if (resourceDao == null)
                    throw new IllegalStateException("Don't have a resource DAO");
                ResourceDao.resetNoteResources(db, noteId);
            }

            int count = db.update(TABLE_NAME, values, where, whereArgs);
            // No updated rows raises ClientException with the where clause and its arguments in
            // the key.
            if (count == 0) {
                String errKey = String.format("where(%s) args(%s)", where, TextUtils.join(",", whereArgs));
                throw new ClientException("Note.key", errKey);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Returns the _id of the first matching row, or -1 when there is none; the cursor is always
     * closed.
     */
    private long findNoteId(SQLiteDatabase db, String where, String[] whereArgs) {
        Cursor cursor = null;
        try {
            cursor = queryCursor(db, TABLE_NAME, new String[] { "_id" }, where, whereArgs, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            else
                return -1;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    
    private void convertGuidToNewNote(SQLiteDatabase db, String guid)
            throws ClientException
    {
        // A null or empty GUID is rejected before the where clause is built.
        if (TextUtils.isEmpty(guid))
            throw new IllegalArgumentException("guid is null in convertToNewNote");
        String where = "guid=?";
        String[] whereArgs = { guid };
        convertToNewNote(db, where, whereArgs);
    }

    /**
     * Convert the local version of this note to one without a GUID and insert
     * the EDAM note.
     */
    private void resolveConflict(com.evernote.edam.type.Note en)
            throws MediaStateException, ClientException, SQLException, JSONException {
        // The local row is converted first so that it releases the GUID; the server note can then
        // be inserted as a separate row with that GUID.
        if (en == null)
            throw new IllegalArgumentException("note is null in syncConflict");

        SQLiteDatabase db = dbHelper.getSyncDatabase();
        convertGuidToNewNote(db, en.getGuid());
        insertSyncNote(en);
    }

    /*
     * Helper functions
     */

    private static int getContentLength(com.evernote.edam.type.Note cn) {
        // Returns 0 for a null note or an unset length.
        return cn == null || !cn.isSetContentLength() ? 0 : cn.getContentLength();
    }

    /**
     * Returns null for a null note or an unset hash.
     */
    private static byte[] getContentHash(com.evernote.edam.type.Note cn) {
        return cn == null || !cn.isSetContentHash() ? null : cn.getContentHash();
    }

    /**
     * Inserts a placeholder row for a note known only by its GUID.
     */
    public long createForwardReference(SQLiteDatabase db, String guid)
            throws SQLException
    {
        // Placeholder row: USN -1, clean, status 1, notebook -1 and -1 for length and times, with
        // an empty title. syncUpdate later finds it by GUID and promotes status 1 to 2.
        ContentValues values = new ContentValues(10);
        values.put("guid", guid);
        values.put("usn", -1);
        values.put("dirty", 0);
        values.put("status", 1);

        values.put("notebook_id", -1); 
        values.put("title", "");
        values.put("content_length", -1); 
        values.put("created", -1); 
        values.put("updated", -1); 
        
        // insert returns -1 on failure, which is turned into an SQLException that carries the
        // values.
        long id = db.insert(TABLE_NAME, null, values);
        if (id < 0)
            throw new SQLException("Failed create of forward reference: " + values);
        return id;
    }

    /**
     * Take a note and convert it into ContentValues for SQLite.  The full flag
     * controls whether the GUID and USN are written as well.  A notebook ID is
     * required, either from the ClientNote or resolved from the notebook GUID.
     */
    protected ContentValues buildContentValues(SQLiteDatabase db, com.evernote.edam.type.Note cn, boolean full) throws SQLException {
        ContentValues values = new ContentValues(32);
        boolean gotNbId = false;

        // Without full, the existing GUID and USN columns are not part of the values and so keep
        // their stored values on update.
        if (full) {
            putStringOrNull(values, cn.isSetGuid(), "guid", cn.getGuid());
            putRequiredInt(values, cn.isSetUpdateSequenceNum(), "usn", cn.getUpdateSequenceNum());
        }

        putRequiredString(values, cn.isSetTitle(), "title", cn.getTitle());
        putDoubleOrNull(values, cn.isSetContentLength(), "content_length", cn.getContentLength());
        putBlobOrNull(values, cn.isSetContentHash(), "content_hash", cn.getContentHash());
        putDoubleOrNull(values, cn.isSetCreated(), "created", cn.getCreated());
        putDoubleOrNull(values, cn.isSetUpdated(), "updated", cn.getUpdated());

        logDebug("Deleted(%b):%d, Active(%b):%b", cn.isSetDeleted(), cn.getDeleted(), cn.isSetActive(), cn.isActive());
        // Active and deleted must agree. Examples: active with deleted unset or 0 stores NULL;
        // inactive with deleted 1500 stores 1500; inactive with deleted -1 is rejected; active
        // unset with deleted set is rejected; both unset writes no deleted column at all.
        if (cn.isSetActive()) {
            if (cn.isActive()) {
                if (cn.isSetDeleted() && cn.getDeleted() > 0) {
                    throw new IllegalArgumentException("Cannot be active with deleted");
                }
                values.putNull("deleted");
            } else if (cn.getDeleted() < 0) {
                throw new IllegalArgumentException("Can't have inactive & deleted<0");
            } else {
                values.put("deleted", cn.getDeleted());
            }
        } else if (cn.isSetDeleted()) {
            throw new IllegalArgumentException("Can't have isSetActive()==false with deleted");
        }

        // Attribute columns are written only when attributes are set; each unset attribute is
        // written as NULL.
        if (cn.isSetAttributes()) {
            NoteAttributes attrs = cn.getAttributes();
            putDoubleOrNull(values, attrs.isSetSubjectDate(), "subject_date", attrs.getSubjectDate());
            putDoubleOrNull(values, attrs.isSetLatitude(), "latitude", attrs.getLatitude());
            putDoubleOrNull(values, attrs.isSetLongitude(), "longitude", attrs.getLongitude());
            putDoubleOrNull(values, attrs.isSetAltitude(), "altitude", attrs.getAltitude());
            putStringOrNull(values, attrs.isSetAuthor(), "author", attrs.getAuthor());
            putStringOrNull(values, attrs.isSetSource(), "source", attrs.getSource());
            putStringOrNull(values, attrs.isSetSourceURL(), "source_url", attrs.getSourceURL());
            putStringOrNull(values, attrs.isSetSourceApplication(), "source_app", attrs.getSourceApplication());
            putDoubleOrNull(values, attrs.isSetShareDate(), "note_share_date", attrs.getShareDate());
            putDoubleOrNull(values, attrs.isSetTaskDate(), "task_date", attrs.getTaskDate());
            putDoubleOrNull(values, attrs.isSetTaskCompleteDate(), "task_complete_date", attrs.getTaskCompleteDate());
            putDoubleOrNull(values, attrs.isSetTaskDueDate(), "task_due_date", attrs.getTaskDueDate());
            putStringOrNull(values, attrs.isSetPlaceName(), "place_name", attrs.getPlaceName());
            putStringOrNull(values, attrs.isSetContentClass(), "content_class", attrs.getContentClass());
        }

        // Only ClientNote carries dirty state, status and local notebook ID; a plain EDAM note
        // gets none of these from here.
        if (cn instanceof ClientNote) {
            ClientNote cn2 = (ClientNote)cn;
            putRequiredInt(values, cn2.hasDirtyState(), "dirty", cn2.getDirtyState().getValue());
            if (cn2.hasStatus())
                values.put("status", cn2.getStatus());
            if (cn2.hasNotebookId()) {
                values.put("notebook_id", cn2.getNotebookId());
                gotNbId = true;
            }
        }

        // Without a notebook ID, resolve it from the notebook GUID when a
        // database is available.  Kill it otherwise.
        if (!gotNbId && cn.isSetNotebookGuid() && db != null) {
            // Ensure a forward-ref is there
            long nbSync = findNotebookId(db, cn.getNotebookGuid());
            values.put("notebook_id", nbSync);
            gotNbId = true;
        }
        // A row may never be built without a notebook ID, so the note is rejected here.
        if (!gotNbId)
            throw new IllegalArgumentException("Notebook ID is required");

        return values;
    }
    
    public final void fillNoteFromCursor(
            SQLiteDatabase db,
            ClientNote cn,
            Cursor cursor,
            boolean cFullBuild,
            boolean cMissingRefsPermitted,
            boolean cFwdRefPermitted,
            boolean cSkipResourceDataCheck)
            throws MediaStateException, ClientException 
    {
        // guid is also reused below as a scratch string for the other text columns.
        String guid; 
        String title; 
        int index; 
        // Each field is set only when its column is in the cursor, so projections with fewer
        // columns leave the other fields unset.
        if ((guid = getStringOrNull(cursor, "guid")) != null)
            cn.setGuid(guid);
        if ((title = getStringOrNull(cursor, "title")) != null)
            cn.setTitle(title);
        if ((index = getColumnIndexOrNegative(cursor, "usn")) >= 0)
            cn.setUpdateSequenceNum(cursor.getInt(index));
        if ((index = getColumnIndexOrNegative(cursor, "content_length")) >= 0)
            cn.setContentLength(cursor.getInt(index));
        if ((index = getColumnIndexOrNegative(cursor, "content_hash")) >= 0)
            cn.setContentHash(cursor.getBlob(index));
        if ((index = getColumnIndexOrNegative(cursor, "created")) >= 0)
            cn.setCreated(cursor.getLong(index));
        if ((index = getColumnIndexOrNegative(cursor, "updated")) >= 0)
            cn.setUpdated(cursor.getLong(index));

        // Note active/deleted
        long deleted = getPositiveLong(cursor, "deleted");
        if (deleted >= 0) {
            cn.setDeleted(deleted);
            cn.setActive(false);
        } else {
            cn.setActive(true);
        }

        // Note attributes
        NoteAttributes attrs = new NoteAttributes();
        if ((index = getColumnIndexOrNegative(cursor, "subject_date")) >= 0)
            attrs.setSubjectDate(cursor.getLong(index));
        if ((index = getColumnIndexOrNegative(cursor, "latitude")) >= 0)
            attrs.setLatitude(cursor.getDouble(index));
        if ((index = getColumnIndexOrNegative(cursor, "longitude")) >= 0)
            attrs.setLongitude(cursor.getDouble(index));
        if ((index = getColumnIndexOrNegative(cursor, "altitude")) >= 0)
            attrs.setAltitude(cursor.getDouble(index));
        if ((guid = getStringOrNull(cursor, "author")) != null)
            attrs.setAuthor(guid);
        if ((guid = getStringOrNull(cursor, "source")) != null)
            attrs.setSource(guid);
        if ((guid = getStringOrNull(cursor, "source_url")) != null)
            attrs.setSourceURL(guid);
        if ((guid = getStringOrNull(cursor, "source_app")) != null)
            attrs.setSourceApplication(guid);
        if ((index = getColumnIndexOrNegative(cursor, "note_share_date")) >= 0)
            attrs.setShareDate(cursor.getLong(index));
        if ((index = getColumnIndexOrNegative(cursor, "task_date")) >= 0)
            attrs.setTaskDate(cursor.getLong(index));
        if ((index = getColumnIndexOrNegative(cursor, "task_complete_date")) >= 0)
            attrs.setTaskCompleteDate(cursor.getLong(index));
        if ((index = getColumnIndexOrNegative(cursor, "task_due_date")) >= 0)
            attrs.setTaskDueDate(cursor.getLong(index));
        if ((guid = getStringOrNull(cursor, "place_name")) != null)
            attrs.setPlaceName(guid);
        if ((guid = getStringOrNull(cursor, "content_class")) != null)
            attrs.setContentClass(guid);
        cn.setAttributes(attrs);

        // ID
        long noteId = -1;
        // Without _id the note keeps noteId -1; that is allowed only when not doing a full build.
        if ((index = getColumnIndexOrNegative(cursor, "_id")) >= 0) {
            noteId = cursor.getLong(index);
            cn.setNoteId(noteId);
        } else if (cFullBuild) {
            throw new IllegalArgumentException("Require noteId for full build");
        }

        // Application data is loaded for the note ID and wrapped in a LazyMap with its full map
        // filled in.
        if (cFullBuild && db != null) {
            AppDataDao appDataDao = dbHelper.getNoteAppDataDao();
            if (appDataDao != null) {
                Map appData = appDataDao.getAppDataMap(db, noteId);
                LazyMap edamAppData = new LazyMap();
                edamAppData.setFullMap(appData);
                attrs.setApplicationData(edamAppData);
            }
        }

        if ((index = getColumnIndexOrNegative(cursor, "dirty")) >= 0)
            cn.setDirtyState(DirtyState.fromValue(cursor.getInt(index)));
        if ((index = getColumnIndexOrNegative(cursor, "status")) >= 0)
            cn.setStatus(cursor.getInt(index));

        if ((index = getColumnIndexOrNegative(cursor, "notebook_id")) >= 0) {
            cn.setNotebookId(cursor.getLong(index));

            // A full build looks up the notebook GUID by ID; a missing notebook is allowed only
            // when cMissingRefsPermitted is true, and otherwise raises ClientException.
            if (cFullBuild) {
                NotebookDao notebookDao = dbHelper.getNotebookDao();
                if (notebookDao != null) {
                    String notebookGuid = null;
                    if (db != null)
                        notebookGuid = notebookDao.getFieldById(db, cn.getNotebookId());
                    if (notebookGuid == null) {
                        if (!cMissingRefsPermitted)
                            throw new ClientException("ClientNote.notebookGuid", "ID=" + Long.toString(cn.getNotebookId()));
                    } else {
                        cn.setNotebookGuid(notebookGuid);
                    }
                }
            }
        }

        // Tag GUIDs and tag IDs are both loaded; missing tag references are passed on to the
        // lookup through cMissingRefsPermitted.
        if (cFullBuild) {
            NoteTagDao noteTagDao = dbHelper.getNoteTagDao();
            if (noteTagDao != null) {
                cn.setTagGuids(NoteTagDao.getTagGuidsForNote(
                        db, noteId, cMissingRefsPermitted));
                cn.setTagIds(new HashSet<Long>(noteTagDao.findTagIdsForNote(db, noteId)));
            }
        }

        // Resources
        if (cFullBuild) {
            ResourceDao resDao = dbHelper.getResourceDao();
            if (resDao != null) {
                Cursor resCursor = null;
                Resource curRes;
                boolean haveData;
                File baseDir = null;
                try {
                    resCursor = resDao.queryByNote(db, cn.getNoteId());
                    haveData = resCursor != null && resCursor.moveToFirst();
                    if (haveData) {
                        do {
                            curRes = resDao.readRow(db, resCursor);
                            // Dirty resource forward references are skipped when permitted and
                            // otherwise fail the build; every other resource must have a body
                            // hash.
                            if (curRes.isFwdRef() && curRes.isDirty()) {
                                if (!cFwdRefPermitted)
                                    throw new IllegalStateException("Resource fwd-ref not expected");
                                continue;
                            } else if (!curRes.hasData() || !curRes.getData().isSetBodyHash()) {
                                throw new IllegalStateException("New resource needs size/hash");
                            }
                            // The body hash in hex forms part of the resource data file name.
                            String bodyHashStr = com.evernote.codec.HexUtil.toHex(curRes.getData().getBodyHash());
                            // Resources without a GUID get their local data file attached
                            if (!curRes.hasGuid()) {
                                if (curRes.hasUsn() && curRes.getUsn() != 0)
                                    throw new IllegalStateException("No GUID for resource with USN of " + curRes.getUsn());
                                // The base directory is resolved once, on the first resource that
                                // needs it.
                                if (baseDir == null) {
                                    LoginInfo loginInfo = dbHelper.getLoginInfo();
                                    baseDir = new File(loginInfo.getDataDir());
                                }
                                File dataPath = resDao.resourceFile(
                                        false, baseDir, cn.getNoteId(), bodyHashStr, DATA_KEY);
                                // The file must exist unless cSkipResourceDataCheck is set.
                                if (!cSkipResourceDataCheck && !dataPath.exists()) {
                                    throw new IllegalStateException("Resource data file missing");
                                }
                                curRes.setDataBody(new FileDataBody(
                                        curRes.getData().getBodyHash(), dataPath));
                            }
                            cn.addResource(curRes);
                        } while (resCursor.moveToNext());
                    } else {
                        // A note whose resource query ran but found nothing gets an empty list
                        // rather than null.
                        if (resCursor != null && cn.getResources() == null)
                            cn.setResources(new ArrayList());
                    }
                } finally {
                    if (resCursor != null)
                        resCursor.close();
                }
            }
        }
        
        // Location
        if ((guid = getStringOrNull(cursor, "country")) != null)
            cn.setCountry(guid);
        if ((guid = getStringOrNull(cursor, "state")) != null)
            cn.setState(guid);
        if ((guid = getStringOrNull(cursor, "city")) != null)
            cn.setCity(guid);
        if ((guid = getStringOrNull(cursor, "note_share_key")) != null)
            cn.setShareKey(guid);
    }

    /**
     * Example: data dir /d and note 42 give /d/n42. A missing login info or an empty data dir is
     * rejected.
     */
    public static File getNoteDir(LoginInfo info, long noteId) {
        if (info == null || TextUtils.isEmpty(info.getDataDir()))
            throw new IllegalArgumentException("Require data-dir in loginInfo");
        File dataRoot = new File(info.getDataDir());
        return new File(dataRoot, String.format("n%d", noteId));
    }
    
    public final File getContentFile(long noteId) {
        return getContentFile(dbHelper.getLoginInfo(), noteId);
    }
    
    /**
     * Example: data dir /d and note 42 give /d/n42/content.enml. Login info must carry both a data
     * dir and a database basename.
     */
    public static File getContentFile(LoginInfo info, long noteId) {
        if (info == null || TextUtils.isEmpty(info.getDataDir()) || TextUtils.isEmpty(info.getDbBasename()))
            throw new IllegalArgumentException("Require data-dir and basename in loginInfo");
        File dataRoot = new File(info.getDataDir());
        File noteRoot = new File(dataRoot, String.format("n%d", noteId));
        return new File(noteRoot, CONTENT_FILENAME);
    }

    public final AndroidClientDao getDatabaseHolder() {
        return dbHelper;
    }

    /**
     * True only when every link from note to attributes to application data to full map is
     * non-null.
     */
    private static boolean hasApplicationData(com.evernote.edam.type.Note cn) {
        return cn != null
                && cn.getAttributes() != null
                && cn.getAttributes().getApplicationData() != null
                && cn.getAttributes().getApplicationData().getFullMap() != null;
    }

    /**
     * Saves a note's application data, if any.  Returns whether it was saved.
     */
    private boolean saveApplicationData(SQLiteDatabase db, long noteId, com.evernote.edam.type.Note cn) {
        AppDataDao appdao = dbHelper.getNoteAppDataDao();
        if (appdao != null && hasApplicationData(cn)) {
            appdao.saveAppData(db, noteId, cn.getAttributes().getApplicationData().getFullMap());
            return true;
        }
        return false;
    }
    
    protected static File getNoteDir(File dataRoot, long noteId) {
        return new File(dataRoot, String.format("n%d", noteId));
    }
    
    /**
     * Creates missing parent directories as well; failure to create them raises
     * IllegalStateException.
     */
    protected static File ensureNoteDir(File dataRoot, long noteId) {
        File noteDir = getNoteDir(dataRoot, noteId);
        if (!noteDir.exists()) {
            if (!noteDir.mkdirs())
                throw new IllegalStateException("Unable to create note dir(" + noteDir.getPath() + ")");
        }
        return noteDir;
    }
    
    /**
     * FileOutputStream replaces any existing content file. Text is encoded as UTF-8, and the
     * buffered form adds a 2048-character buffer.
     */
    private ContentStream openContentWriter(File dataRoot, long noteId, boolean buffered)
            throws FileNotFoundException, UnsupportedEncodingException, NoSuchAlgorithmException 
    {
        File noteDir = ensureNoteDir(dataRoot, noteId);
        File contentPath = new File(noteDir, CONTENT_FILENAME);
        OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(contentPath), "UTF-8");
        if (buffered) {
            return new ContentStream(
                    new BufferedWriter(writer, 2048));
        } else {
            return new ContentStream(writer);
        }
    }

    /**
     * Reads the content file as UTF-8 through a 2048-character buffer; throws
     * FileNotFoundException if the file is absent.
     */
    private Reader openContentReader(File dataRoot, long noteId)
            throws FileNotFoundException, UnsupportedEncodingException {
        InputStream stream = openContentStream(dataRoot, noteId);
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        return new BufferedReader(reader, 2048);
    }

    private static InputStream openContentStream(File dataRoot, long noteId) 
            throws FileNotFoundException 
    {
        File noteDir = getNoteDir(dataRoot, noteId);
        File contentPath = new File(noteDir, CONTENT_FILENAME);
        return new FileInputStream(contentPath);
    }
    
    /**
     * Validates login info before resolving the path; the caller owns and must close the stream.
     */
    public InputStream openContentStream(long noteId)
            throws FileNotFoundException {
        LoginInfo loginInfo = dbHelper.getLoginInfo();
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getDataDir()))
            throw new IllegalArgumentException("Require data-dir in loginInfo");
        final File dataRoot = new File(loginInfo.getDataDir());
        return openContentStream(dataRoot, noteId);
    }

    /**
     * Same login-info check as openContentStream; the returned writer replaces any existing
     * content file.
     */
    public final ContentStream getContentWriter(long noteId)
            throws FileNotFoundException, UnsupportedEncodingException,
            NoSuchAlgorithmException {
        LoginInfo loginInfo = dbHelper.getLoginInfo();
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getDataDir()))
            throw new IllegalArgumentException("Require data-dir in loginInfo");
        final File dataRoot = new File(loginInfo.getDataDir());
        return openContentWriter(dataRoot, noteId, true);
    }

    /**
     * Same login-info check as openContentStream; the caller must close the returned reader.
     */
    public final Reader getContentReader(long noteId)
            throws FileNotFoundException, UnsupportedEncodingException {
        LoginInfo loginInfo = dbHelper.getLoginInfo();
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getDataDir()))
            throw new IllegalArgumentException("Require data-dir in loginInfo");
        final File dataRoot = new File(loginInfo.getDataDir());
        return openContentReader(dataRoot, noteId);
    }

    /**
     * Downloads the content of the note with the given GUID into its content file.
     */
    public void fetchContent(String guid)
            throws ClientException, IOException, NoSuchAlgorithmException, SQLException,
            ParserConfigurationException, XPathExpressionException, SAXException, org.apache.thrift.TException, com.evernote.client.session.UnsupportedVersionException
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long noteId = getNoteIdByGuid(db, guid);
        // An unknown GUID raises ClientException before any network work.
        if (noteId < 0)
            throw new ClientException("Note.guid", guid);
        LoginInfo loginInfo = dbHelper.getLoginInfo();
        File dataRoot = new File(loginInfo.getDataDir());
        // The note store is disconnected in the finally block whether or not the write succeeds.
        SessionNoteStore ns = SessionManager.getInstance().getSession(loginInfo).getNoteStore();
        try {
            writeContent(db, ns, dataRoot, guid, noteId, true);
        } finally {
            ns.disconnect();
        }
    }

    /**
     * Writes a note's content file from the note store.
     */
    protected final void writeContent(
            SessionNoteStore ns,
            File dataRoot,
            String noteGuid,
            long noteId)
            throws ClientException, IOException, NoSuchAlgorithmException {
        // Uses the writable database and always completes the merge, setting status 4 on success.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        writeContent(db, ns, dataRoot, noteGuid, noteId, true);
    }

    /**
     * Writes the content file for a note from the note store, optionally
     * marking the content as complete afterwards.  On failure the note's
     * status is reset and the content file removed.
     */
    protected final void writeContent(
            SQLiteDatabase db,
            SessionNoteStore ns,
            File dataRoot,
            String noteGuid,
            long noteId,
            boolean mergeContent)
            throws ClientException, IOException, NoSuchAlgorithmException 
    {
        ContentStream stream = null;
        // Status 3 marks the download as in progress before the file is opened.
        updateStatus(db, noteId, 3);
        try {
            stream = openContentWriter(dataRoot, noteId, false);
            ns.writeNoteContent(noteGuid, stream);
            // Status 4 is set only when the caller asks for the merge; otherwise the note stays at
            // 3.
            if (mergeContent)
                updateStatus(db, noteId, 4);
        } catch (Throwable err) {
            if (stream != null)
                stream.close();
            try {
                markNoteAsNew(noteId);
            } catch (Throwable err2) {
            }
            try {
                deleteContentFile(noteId);
            } catch (Throwable err2) {
            }
            throw err;
        }
        if (stream != null)
            stream.close();
    }
    
    /**
     * Returns true when the file was deleted and false when it did not exist; a file that exists
     * but cannot be deleted raises IllegalStateException.
     */
    protected final boolean deleteContentFile(long noteId) {
        LoginInfo loginInfo = dbHelper.getLoginInfo();
        File noteDir = getNoteDir(loginInfo, noteId);
        File contentPath = new File(noteDir, CONTENT_FILENAME);
        if (contentPath.exists()) {
            if (contentPath.delete())
                return true;
            String errStr = logWarning("Failed to delete note content file(%s), which exists", contentPath.getPath());
            throw new IllegalStateException(errStr);
        } else {
            logInfo("Note content file(%s) doesn't exist", contentPath.getPath());
            return false;
        }
    }

    @Override
    public final void restoreFrom(String guid)
            throws ClientException
    {
        // Runs on the sync database.
        removeContentByGuid(dbHelper.getSyncDatabase(), guid);
    }

    /**
     * Resets the note's status and deletes its content file.
     */
    private void removeContentByGuid(SQLiteDatabase db, String guid)
            throws ClientException
    {
        // An unknown GUID is only logged; a known note is reset to status 2 and its content file
        // removed.
        long noteId = getNoteIdByGuid(db, guid);
        if (noteId < 0) {
            logInfo("Reqest to remove content for note(%s) when doesn't exist", guid);
        } else {
            updateStatus(db, noteId, 2);
            deleteContentFile(noteId);
        }
    }

    @Override
    public SyncStep newSyncIterator()
            throws MediaStateException
    {
        // The iterator receives this DAO.
        return new NoteContentIterator(this);
    }

    @Override
    public CountTask expungeIterator() {
        return null;
    }

    @Override
    public MeasureTask updateIterator()
        throws MediaStateException, ParserConfigurationException, XPathExpressionException {
        // Selects notes already on the server (usn>0) that have local changes and no content
        // class. The cursor is handed to the iterator and closed here only if construction fails.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = queryCursor(db, TABLE_NAME, null, "(usn>0 AND dirty!=0) AND (content_class IS NULL OR content_class='')", null, null);
            return new NoteUpdateIterator(cursor, dbHelper, null);
        } catch (Throwable err) {
            if (cursor != null)
                cursor.close();
            throw err;
        }
    }

    @Override
    public FetchTask createIterator()
        throws MediaStateException, ParserConfigurationException, XPathExpressionException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Selects notes never sent to the server (usn=0) that are dirty and have no content
            // class; cursor ownership passes to the iterator as in updateIterator.
            cursor = queryCursor(db, TABLE_NAME, null, "(usn=0 AND dirty!=0) AND (content_class IS NULL OR content_class='')", null, null);
            return new NoteCreateIterator(cursor, dbHelper, null);
        } catch (Throwable err) {
            if (cursor != null)
                cursor.close();
            throw err;
        }
    }

    /**
     * Looks up the local ID of a notebook by GUID, creating a forward
     * reference for it when it is not known yet.
     */
    private long findNotebookId(SQLiteDatabase db, String notebookGuid)
            throws SQLException
    {
        // An unknown notebook GUID gets a forward-reference notebook row, so a local ID is always
        // returned.
        NotebookDao notebookDao = dbHelper.getNotebookDao();
        if (notebookDao == null)
            throw new IllegalStateException("Notebook DAO required with notes");
        db.beginTransaction();
        long notebookId;
        try {
            notebookId = notebookDao.getIdByGuid(db, notebookGuid);
            if (notebookId < 0)
                notebookId = NotebookDao.createForwardReference(db, notebookGuid);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return notebookId;
    }

    /**
     * Takes local tag IDs directly and replaces the note's tag links with them.
     */
    private void setNoteTags(SQLiteDatabase db, long noteId, Iterator tagIds) {
        NoteTagDao noteTagDao = dbHelper.getNoteTagDao();
        if (noteTagDao == null)
            throw new IllegalStateException("Note/Tag DAO required");
        noteTagDao.setTagIds(db, noteId, tagIds);
    }

    /**
     * Resolves the tag GUIDs to tag IDs and associates them with the note.
     */
    private void setNoteTagsInTransaction(SQLiteDatabase db, long noteId, Iterator tagGuids)
            throws MediaStateException, SQLException
    {
        // Resolves tag GUIDs to local IDs and sets them within one nested transaction.
        NoteTagDao noteTagDao = dbHelper.getNoteTagDao();
        if (noteTagDao == null)
            throw new IllegalStateException("Note/Tag DAO required");
        db.beginTransaction();
        try {
            noteTagDao.setTagIds(db, noteId, noteTagDao.resolveTagIds(db, tagGuids).iterator());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves new notes out of zombie notebooks into the default notebook.
     */
    public final void moveNotesFromZombieNotebooks(SQLiteDatabase db)
            throws ClientException
    {
        // Does nothing when there is no holder or no NotebookDao.
        NotebookDao notebookDao;
        if (dbHelper == null)
            notebookDao = null;
        else
            notebookDao = dbHelper.getNotebookDao();
        if (notebookDao != null) {
            long defaultNotebookId = notebookDao.readDefaultNotebookId(db);
            ContentValues values = new ContentValues();
            values.put("notebook_id", defaultNotebookId);
            // Moves notes not yet on the server (usn=0) out of the notebooks matched by
            // UNSYNCED_NOTEBOOK_WHERE into the default notebook, and logs the number of rows
            // moved.
            logInfo("Moved %d new notes from zombie notebook",
                    db.update(TABLE_NAME, values, UNSYNCED_NOTEBOOK_WHERE, null));
        }
    }

    public static final String TABLE_NAME = "notes";
    public static final String DATA_KEY = "data";
    /**
     * File name of each note's content inside its n<noteId> directory.
     */
    public static final String CONTENT_FILENAME = "content.enml";
    /**
     * Minimal ENML document with an empty en-note root, used by createEmptyNote.
     */
    protected static final String EMPTY_NOTE_CONTENT =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
            "<en-note></en-note>";
    /**
     * Query to interrogate an existence of a note for a given notebook.
     */
    protected static final String NOTE_EXISTS_QUERY =
            String.format("SELECT 1 WHERE EXISTS (SELECT 1 FROM %s WHERE NOTEBOOK_ID=?)", NoteDao.TABLE_NAME);

    /**
     * Expands to: usn=0 and notebook_id in (select notebooks._id from notebooks where <zombie
     * clause>), the zombie clause coming from NotebookDao.
     */
    protected static final String UNSYNCED_NOTEBOOK_WHERE =
            String.format("%1$s=0 and %2$s in (select %3$s.%4$s from %3$s where %5$s)",
            "usn", "notebook_id", "notebooks", "_id", NotebookDao.zombieWhereClause);

    /**
     * Query to count the number of notes for a given notebook.
     */
    protected static final String NOTE_COUNT_QUERY =
            String.format("SELECT COUNT(*) FROM %s WHERE NOTEBOOK_ID=?", NoteDao.TABLE_NAME);
    
    /**
     * Formats the message only when the level allows debug output.
     */
    private static void logDebug(String fmt, Object... args) {
        if (logLevel2 <= Log.DEBUG)
            Log.d(TAG, String.format(fmt, args));
    }

    /**
     * Formats the message only when the level allows info output.
     */
    private static void logInfo(String fmt, Object... args) {
        if (logLevel2 <= Log.INFO)
            Log.i(TAG, String.format(fmt, args));
    }

    /**
     * Always logs, whatever logLevel2 is, and returns the formatted text so callers can reuse it
     * in an exception.
     */
    private static String logWarning(String fmt, Object... args) {
        String output = String.format(fmt, args);
        Log.w(TAG, output);
        return output;
    }
}
