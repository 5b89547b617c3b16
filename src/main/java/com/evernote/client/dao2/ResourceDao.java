/*
 * Keeps note resources (attachments) as rows in the resources table, with their content in files
 * named by hash under each note's directory in the account data dir, and serves them to the sync
 * engine. Sync reaches it through the SyncSource methods and through computeDelta and applyDelta,
 * which match a server note's resources to local rows by body hash and then delete, update and
 * insert rows in one transaction. Local creation goes through createResource or createWithStream,
 * which mark the note dirty, write the content file and insert a DIRTY row with USN 0. Downloads
 * open a file with openOutput, stream the body from the note store and then set res_cached;
 * resourceFile may first copy a cached file with the same hash from another note. toContentValues
 * and fillFromCursor map resource objects to columns and back, including the recoalt_type code
 * that separates recognition data from alternate data.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.Data;
import com.evernote.codec.HexUtil;
import com.evernote.client.dao.ClientException;
import com.evernote.client.dao.DuplicateContentException;
import com.evernote.client.dao.DuplicateHashException;
import com.evernote.client.dao.SyncSource;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.engine.ClientEntitySyncData;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;
import com.evernote.client.sync.engine.CountTask;
import com.evernote.client.sync.engine.SyncStep;
import com.evernote.client.util.FileUtils;
import com.evernote.client.util.HashingStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Data access for resources; the dbHelper passed to the constructor supplies the databases, the
 * login's data directory, the options and the note DAO used throughout.
 */
public class ResourceDao extends AbstractEntityDao implements SyncSource {

    private static final String TAG = "ResourceDao";

    /**
     * Digest name used by storeStream; its hex output is both the res_hash value and the base of
     * the content file name.
     */
    private static final String ALGORITHM = "MD5";

    // HashCursorFactory binds the hash as the first query argument.
    private static final int cursorFactoryOption = 1;
    
    /**
     * Suffix of the main body file; only this suffix gets the hash check in openOutput and the
     * cross-note copy in resourceFile.
     */
    private static final String BLOB_EXTENSION = "data";
    
    /**
     * Suffix of the recognition file, used when recoalt_type is 1.
     */
    private static final String RECO_EXTENSION = "reco";
    
    /**
     * Suffix of the alternate data file, used when recoalt_type is 2 or 3.
     */
    private static final String ALT_EXTENSION = "alt";
    
    /**
     * Prefix for the temp file that storeStream writes before renaming it to its hash name.
     */
    private static final String RESOURCE_FILENAME_PREFIX = "tmpResource";

    /**
     * Used by computeDelta to list one note's local rows; res_length is not selected, so the delta
     * is decided on hash, USN, dirty state and cache flag alone.
     */
    protected static final String selectByNoteQuery = String.format("SELECT %s, %s, %s, %s, %s FROM %s WHERE %s=?",
            
            "guid",
            "usn",
            "dirty",
            "res_hash",
            "res_cached",
            
            "resources",
            "note_id");

    public ResourceDao(AndroidClientDao dbHelper) {
        super(dbHelper);
    }

    @Override
    public final String getTypeName() {
        return "Resource";
    }

    // -----------------------------------------------------------------------------------
    // C(r)UD: Sync Functions
    // -----------------------------------------------------------------------------------
    
    @Override
    public final boolean validate(String guid) {
        // GUID validation is not supported for resources; every call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("syncExpunge for resources");
    }
    
    /**
     * Resources are never reported as expunged; the answer is false for any object.
     */
    @Override
    public final boolean isExpunged(Object localObject) {
        return false;
    }
    
    /**
     * Reached from syncConflict; resource conflicts are not handled and every call throws.
     */
    private static void failConflict() {
        throw new UnsupportedOperationException("conflict");
    }
    
    
    // -----------------------------------------------------------------------------------
    // Resource accessor functions.
    // -----------------------------------------------------------------------------------
    private static int usnOf(com.evernote.edam.type.Resource resource) {
        return resource.getUpdateSequenceNum();
    }
    
    /**
     * Returns 0 for a null resource, missing data or an unset size, so callers can't tell an empty
     * body from an unknown size.
     */
    private static int getDataLength(com.evernote.edam.type.Resource resource) {
        int length = 0;
        if (resource != null && resource.isSetData() && resource.getData().isSetSize()) {
            length = resource.getData().getSize();
        }
        return length;
    }
    
    /**
     * Null when the resource, its data or its body hash is absent.
     */
    private static byte[] getDataHash(com.evernote.edam.type.Resource resource) {
        byte[] hash = null;
        if (resource != null && resource.isSetData() && resource.getData().isSetBodyHash()) {
            hash = resource.getData().getBodyHash();
        }
        return hash;
    }
    
    private static String guidOf(com.evernote.edam.type.Resource resource) {
        return resource.getGuid();
    }

    // -----------------------------------------------------------------------------------
    // Resource accessor methods.
    // -----------------------------------------------------------------------------------

    private static void fillSyncState(Cursor cursor, ClientEntitySyncData diff, int usnIndex, int dirtyIndex, int resCachedIndex,
            int resLengthIndex, int resHashIndex) {
        // The content length is reported only when the body is cached and its length is positive;
        // otherwise 0 is passed while the hash is still given. Example: res_length 2048 with
        // res_cached 0 reports length 0, and res_length 2048 with res_cached 1 reports 2048.
        boolean cached = cursor.getInt(resCachedIndex) != 0;
        int length = cursor.getInt(resLengthIndex);
        byte[] resHash = cursor.getBlob(resHashIndex);
        if (length > 0 && cached) {
            // The second argument is true when the row is not clean, that is, when it has local
            // changes.
            diff.setLocalState(cursor.getInt(usnIndex),
                    isCleanAt(cursor, dirtyIndex) == false,
                    null, // no file node
                    length, resHash);
        } else {
            diff.setLocalState(cursor.getInt(usnIndex),
                    isCleanAt(cursor, dirtyIndex) == false,
                    null, // no file node
                    0, // no content length
                    resHash);
        }
    }
    
    /**
     * Attempts to match an item by its GUID.
     * 
     * @return true if a local resource exists.
     */
    @Override
    public final boolean matchItem(String guid, ClientEntitySyncData diff) {
        Cursor cursor = null;
        
        // Stays false when the query yields no cursor or no row; in those cases diff is left
        // untouched.
        boolean exists = false;
        try {
            // Reads through the sync database, not the writable one used by the public accessors.
            SQLiteDatabase db = dbHelper.getSyncDatabase();
            String selection = "guid=?";
            String[] selectionArgs = new String[] { guid };
            String[] columns = new String[] { "usn", "dirty",
                    "res_cached", "res_length", "res_hash" };
            cursor = queryCursor(db, "resources", columns, selection,
                    selectionArgs, null);
            if (cursor == null) {
                return exists;
            }
            
            if (cursor.moveToFirst() == false) {
                return exists;
            }
            
            // getColumnIndexOrThrow fails fast if the projection above and these names ever drift
            // apart.
            int usnIndex = cursor.getColumnIndexOrThrow("usn");
            int dirtyIndex = cursor.getColumnIndexOrThrow("dirty");
            int resCachedIndex = cursor.getColumnIndexOrThrow("res_cached");
            int resLengthIndex = cursor.getColumnIndexOrThrow("res_length");
            int resHashIndex = cursor.getColumnIndexOrThrow("res_hash");
            
            fillSyncState(cursor, diff, usnIndex, dirtyIndex, resCachedIndex, resLengthIndex,
                    resHashIndex);
            
            exists = true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Counts every row in the resources table; 0 when the cursor is null or empty.
     */
    public final int countResources() throws MediaStateException {
        int running = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM resources", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    running = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return running;
    }

    /**
     * Resolves a GUID to the row's _id through the base helper, limited to the resources table.
     */
    public final long getIdByGuid(SQLiteDatabase db, String guid) {
        return getIdByGuid(db, "resources", guid);
    }

    /**
     * Query the resource by ID.
     *
     * @param id the ID of the resource to fetch
     * @return the resource, or null if it doesn't exist
     */
    private Resource findById(SQLiteDatabase db, long id) {
        // readFirst closes the cursor, so nothing here needs its own finally.
        Cursor c = queryCursor(db, "resources", null, "_id=?", new String[] { Long.toString(id) }, null);
        return readFirst(c);        
    }
    
    /**
     * Uses the writable database; the result is null when no row has this id.
     */
    public final Resource getById(long id) throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return findById(db, id);
    }

    /** The resource's data file (note dir, hash, "data"); null when no such resource. */
    public final File getResourceFile(long id) throws MediaStateException {
        // Only note_id and res_hash are needed to build the path; the hash blob is turned into hex
        // for the file name.
        Cursor c = queryCursor(dbHelper.getWritableDatabase(), "resources", new String[] { "note_id", "res_hash" },
                "_id=?", new String[] { Long.toString(id) }, null);
        try {
            if (c == null || !c.moveToFirst())
                return null;
            // ensure is false, so the note directory is not created here; resourceFile may still
            // copy a cached file with the same hash from another note when this note's file is
            // missing or empty.
            return resourceFile(false, new File(dbHelper.getLoginInfo().getDataDir()), c.getLong(0), HexUtil.toHex(c.getBlob(1)), BLOB_EXTENSION);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /** Downloads a resource's body into its data file through the account's note store. */
    public final void downloadResource(String guid) throws Exception {
        // The row is read twice: getByGuid supplies the data size, then a narrow query supplies
        // note_id and the raw hash.
        Resource r = getByGuid(guid);
        Cursor c = queryCursor(dbHelper.getWritableDatabase(), "resources", new String[] { "note_id", "res_hash" },
                "guid=?", new String[] { guid }, null);
        long noteId;
        String hash;
        try {
            // A missing row in either query is reported as FileNotFoundException; the finally
            // block closes the cursor before the exception leaves.
            if (r == null || c == null || !c.moveToFirst())
                throw new FileNotFoundException("Resource.guid " + guid);
            noteId = c.getLong(0);
            hash = HexUtil.toHex(c.getBlob(1));
        } finally {
            if (c != null)
                c.close();
        }
        LoginInfo login = dbHelper.getLoginInfo();
        // The note store comes from the session that the SessionManager singleton holds for this
        // login.
        SessionNoteStore ns = com.evernote.client.session.SessionManager.getInstance().getSession(login).getNoteStore();
        try {
            // Size 0 when the data or its size is unset, which makes openOutput skip its check for
            // an existing identical file.
            int length = r.isSetData() && r.getData().isSetSize() ? r.getData().getSize() : 0;
            writeContent(ns, new File(login.getDataDir()), guid, hash, length, noteId);
        } finally {
            // The note store is disconnected whether the download succeeds or throws.
            ns.disconnect();
        }
    }

    /**
     * Builds a Resource from the first row only and closes the cursor in every case, so the caller
     * must not use the cursor afterwards; null for a null or empty cursor.
     */
    private Resource readFirst(Cursor cursor) {
        try {
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst() == false) {
                return null;
            }
            Resource resource = new Resource();
            fillFromCursor(resource, cursor);
            return resource;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Selects all columns, so fillFromCursor can fill every field it knows; null when no row has
     * the GUID.
     */
    public final Resource findByGuid(SQLiteDatabase db, String guid) {
        Cursor c = queryCursor(db, "resources", null, "guid=?", new String[] {
                guid
            }, null);
    
        return readFirst(c);
    }

    public final Resource getByGuid(String guid) throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return findByGuid(db, guid);
    }

    /**
     * Query all resources.
     * 
     * @return a cursor over all resources in the table.
     * @throws MediaStateException
     */
    public final Cursor queryAll() throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The returned cursor stays open; the caller owns it and must close it.
        return queryAll(db, "resources");
    }

    /**
     * Returns an open cursor over all columns of the note's rows; the caller closes it.
     */
    private Cursor queryByNoteId(SQLiteDatabase db, long noteId, String orderByClause) {
        String selection = "note_id=?";
        String[] args = new String[] { Long.toString(noteId) };
        Cursor c = queryCursor(db, "resources", null, selection, args, null);
        return c;
    }

    /**
     * Compares the note's remote resources with the local ones and collects the needed changes.
     */
    public final ResourceDelta computeDelta(SQLiteDatabase mDb, long noteId, Note note) {
        // The note is required; a note without resources yields a delta that removes every local
        // resource of this note, because nothing is left to match.
        if (note == null) {
            throw new IllegalArgumentException("Note cannot be null");
        }
        
        // Remote resources are keyed by the hex body hash, so matching with local rows is by
        // content and not by GUID; two remote resources with the same hash leave only the later
        // one in the map.
        Map<String, com.evernote.edam.type.Resource> remoteResourceHash = new HashMap<String, com.evernote.edam.type.Resource>();
        if (note.isSetResources()) {
            Iterator<com.evernote.edam.type.Resource> resources = note.getResourcesIterator();
            while (resources.hasNext()) {
                // Keyed by Binary hash (MD5)
                com.evernote.edam.type.Resource r = resources.next();
                byte[] binaryHash = null;
                if (r!= null && r.getData() != null) {
                    binaryHash = r.getData().getBodyHash();
                }
                // A remote resource without data or body hash aborts the whole delta before any
                // local row is read.
                if (binaryHash == null) {
                    throw new IllegalArgumentException(
                            "Unable to obtain hash from resource: " + (r == null ? "null" : r.toString()));
                }
                
                // A GUID is required because removals, updates and downloads are all addressed by
                // GUID later on.
                if (r.getGuid() == null) {
                    throw new IllegalArgumentException("GUID required in resource");
                }
                remoteResourceHash.put(HexUtil.toHex(binaryHash), r);
            }
        }
        
        // The delta carries the note id and data directory so the file work that follows knows
        // where the content lives.
        ResourceDelta d = new ResourceDelta();
        d.setNoteId(noteId);
        d.setDataDir(new File(dbHelper.getLoginInfo().getDataDir()));
        
        String[] selectionArgs = new String[] { Long.toString(noteId) };
        Cursor cursor = mDb.rawQuery(selectByNoteQuery, selectionArgs);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int guidIndex = cursor.getColumnIndexOrThrow("guid");
                    int resHashIndex = cursor.getColumnIndexOrThrow("res_hash");
                    int usnIndex = cursor.getColumnIndexOrThrow("usn");
                    int dirtyIndex = cursor.getColumnIndexOrThrow("dirty");
                    do {
                        // Pull the hash, convert it to a string, and look-up in the hash.
                        String resHashString = null;
                        // A local row with a null res_hash can't be matched and aborts the delta
                        // with IllegalStateException.
                        byte[] resHash = cursor.getBlob(resHashIndex);
                        if (resHash != null) {
                            resHashString = HexUtil.toHex(resHash);
                        } else {
                            throw new IllegalStateException("Resource with null hash not allowed");
                        }
                        com.evernote.edam.type.Resource remoteResource = remoteResourceHash.get(resHashString);
                        if (remoteResource != null) {
                            // Remote and local match.
                            int usn = cursor.getInt(usnIndex);
                            DirtyState ds = DirtyState.fromValue(cursor.getInt(dirtyIndex));
                            
                            // A newer remote USN requires an update.
                            boolean updateRequired = (remoteResource.getUpdateSequenceNum() > usn);
                            // Example: remote USN 120 against local USN 118 needs an update; equal
                            // USNs leave the metadata alone, and a lower remote USN is ignored.
                            if (updateRequired) {
                                // A dirty local row with a newer remote version is recorded as a
                                // conflict; applyDelta rejects any delta that holds conflicts.
                                if (ds == DirtyState.DIRTY) {
                                    // Local changes exist; the server wins.
                                    d.addConflict(remoteResource);
                                } else {
                                    d.addMetaToUpdate(remoteResource);
                                }
                            }
                            
                            // If the content isn't cached locally, it has to be fetched.
                            if (cursor.getInt(cursor.getColumnIndexOrThrow("res_cached")) == 0) {
                                d.addContentToDownload(new ResourceRef(remoteResource.getGuid(), resHashString));
                            }
                            
                            // Removing the matched hash leaves only unmatched remote resources in
                            // the map for the create pass below.
                            remoteResourceHash.remove(resHashString);
                        } else {
                            // Local resource no longer in the remote note.
                            String guid = cursor.getString(guidIndex);
                            // A local hash that the remote note lacks is removed; this includes a
                            // resource whose content changed on the server, which reappears below
                            // under its new hash.
                            d.addResourceToRemove(new ResourceRef(guid, resHashString));
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Any hashes remaining in the map are resources of which we did not hold a copy.
        // These should be downloaded.
        Collection<com.evernote.edam.type.Resource> creates = remoteResourceHash.values();
        // Every remaining remote resource becomes a new row and its content is queued for
        // download, since no local row has its hash; getData is known non-null from the first
        // loop.
        for (com.evernote.edam.type.Resource r : creates) {
            d.addMetaToCreate(r);
            byte[] rhash = r.getData().getBodyHash();
            String resHashString = HexUtil.toHex(rhash);
            // Include this resource in the resource map.
            d.addContentToDownload(new ResourceRef(r.getGuid(), resHashString));
        }
        return d;
    }
    
    
    /**
     * Applies a computed delta. Conflicts are not supported.
     */
    public final void applyDelta(SQLiteDatabase mDb, ResourceDelta d)
                throws MediaStateException, SQLException {
        
        // A null delta does nothing; a null conflicts list is rejected just like a non-empty one.
        if (d == null) {
            return;
        } else if (d.getConflicts() == null || d.getConflicts().size() > 0) {
            throw new IllegalArgumentException("Conflict resolution not supported");
        }
        
        // Removals, metadata updates and inserts share one transaction; removals come first
        // because they delete by GUID and would also hit a row inserted earlier in the same pass
        // with that GUID.
        mDb.beginTransaction();
        try {
            List<ResourceRef> out = d.getResourcesToRemove();
            if (out != null) {
                for (ResourceRef resToDelete : out) {
                    String[] selectionArgs = new String[] { resToDelete.guid };
                    try {
                        // touchNote is false, so sync removals don't dirty the note; the target is
                        // built before the delete and deleteWhere uses its note id, hash and cache
                        // flags to find the files.
                        deleteWhere(mDb, "guid=?", selectionArgs, false, 
                                new ResourceTarget(this, mDb, resToDelete.guid));
                    } catch (ClientException x) {
                        Log.w(TAG, "Deleting as part of resource updates for note: " + x.toString() + "\n" + Log.getStackTraceString(x));
                    }
                }
            }
            
            List<com.evernote.edam.type.Resource> updates = d.getMetaToUpdate();
            if (updates != null) {
                for (com.evernote.edam.type.Resource r : updates) {
                    // updateSyncedRow writes the remote fields and marks the row CLEAN.
                    updateSyncedRow(mDb, r);
                }
            }
            
            List<com.evernote.edam.type.Resource> creates = d.getMetaToCreate();
            if (creates != null) {
                for (com.evernote.edam.type.Resource r : creates) {
                    // insertFromSync stores the row as CLEAN with the body uncached; the content
                    // is fetched separately from the download list.
                    insertFromSync(mDb, r);
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Query the resources of a note.
     */
    public final Cursor queryByNote(SQLiteDatabase db, long noteId) {
        return queryNoteResources(db, noteId);
    }

    private Cursor queryNoteResources(SQLiteDatabase db, long noteId) {
        return queryByNoteId(db, noteId, null);
    }

    
    /**
     * Usually runs nested inside a caller's transaction; insertOrThrow raises on a constraint
     * failure, and the unfinished inner transaction then makes the outer one roll back too.
     */
    private long insertResource(SQLiteDatabase db, Resource resource) throws SQLException {
        long id = -1;
        db.beginTransaction();
        try {
            ContentValues values = toContentValues(db, resource);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, String.format("Creating resource(%s) values(%s)", resource, values.toString())); 
            }
            id = db.insertOrThrow("resources", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }
    
    
    
    /**
     * Creates a resource from an in-memory body: requires a non-empty body and a note id, sets
     * DIRTY, USN 0 and cached, fills size and MD5 hash when absent, rejects a hash already used in
     * the same note, and then marks the note dirty, inserts the row and writes the file in one
     * transaction.
     */
    private void createResource(SQLiteDatabase db, Resource resource)
            throws DuplicateContentException, DuplicateHashException, ClientException,
            IOException, NoSuchAlgorithmException, SQLException {
        // Sanity checks.
        // Checks: Data, NoteId
        if (resource.isSetData() == false || resource.getData().getBody() == null
                || resource.getData().getBody().length <= 0) {
            throw new IllegalArgumentException("Content missing");
        }
        if (resource.hasNoteId() == false) {
            throw new IllegalArgumentException("No note ID associated w/resource");
        }
        
        // New resources are always dirty.
        resource.setDirty(DirtyState.DIRTY);
        resource.setUpdateSequenceNum(0);
        // The data is local.
        resource.setResCached(true);
        
        // Set the length in the data, if it's not already set.
        if (resource.getData().isSetSize() == false) {
            // Example: a 1024-byte body with no size gets size 1024; a size set by the caller is
            // kept as given.
            resource.getData().setSize(resource.getData().getBody().length);
        }
        // If the data has no hash, compute from data.
        if (resource.getData().isSetBodyHash() == false) {
            // The hash is computed only when the caller didn't supply one, so a supplied hash is
            // trusted for the duplicate check and the file name.
            byte[] hashBinary = HexUtil.md5(resource.getData().getBody());
            resource.getData().setBodyHash(hashBinary);
        }
        
        // The hex form of the hash is the file name stem and the key used by openOutput.
        String resHashString = HexUtil.toHex(resource.getData().getBodyHash());
        
        // Throws if a resource with the same hash exists for the note.
        checkDuplicateHash(db, resource.getNoteId(), resource.getData().getBodyHash());

        // If writing the file throws, the transaction ends without success and both the note's
        // dirty mark and the inserted row roll back.
        db.beginTransaction();
        try {
            // Mark the note dirty.
            long noteId = resource.getNoteId();

            NoteDao noteDao = dbHelper.getAndroidNoteDao();
            // The note DAO is required here because the note must be marked dirty together with
            // the insert.
            if (noteDao == null) {
                Log.w(TAG, "No NoteDAO found when creating resource");
                throw new NullPointerException("Note DAO not defined");
            }
            noteDao.markNoteDirty(db, noteId);

            long id = insertResource(db, resource);
            
            // writeBytes throws DuplicateContentException when an identical file is already on
            // disk; it propagates from here, so the row insert and the note mark are rolled back
            // as well.
            writeBytes(db, noteId, resHashString, BLOB_EXTENSION, resource.getData().getBody());

            // Update the resource.
            resource.setId(id);

            // Only reached after the row and the file both exist.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    
    /**
     * Finds rows of one note that have the given binary hash; the blob is handed to
     * HashCursorFactory instead of being bound as text in selectionArgs, and the query is DISTINCT
     * with no limit.
     */
    private Cursor queryByHash(SQLiteDatabase db, long noteId, byte[] resHash, String[] columns) {
        Cursor cursor;
        String selection = "res_hash=? AND note_id=?";
        String[] selectionArgs = new String[] { "", Long.toString(noteId) };
        String limit = null;
        cursor = db.queryWithFactory(new HashCursorFactory(resHash, cursorFactoryOption), true, "resources",
                columns, selection, selectionArgs, null, null, null, limit);
        return cursor;
    }
    
    /**
     * Throws DuplicateHashException carrying the existing row's id when this note already has a
     * row with the hash; the same hash in other notes is allowed.
     */
    private void checkDuplicateHash(SQLiteDatabase db, long noteId, byte[] resHash) throws DuplicateHashException {
        Log.d(TAG, "checkForDuplcateHash noteId=" + noteId + " resHash=" + HexUtil.toHex(resHash));
        Cursor cursor = null;
        try {
            cursor = queryByHash(db, noteId, resHash, idProjection);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(idProjection[0]));
                    throw new DuplicateHashException(id, resHash);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Streamed creation: the hash and size come from the bytes as they are copied to a temp file,
     * so any data set on the resource beforehand is replaced; unlike createResource, an empty
     * stream is accepted and gives size 0.
     */
    protected final void createWithStream(SQLiteDatabase db, Resource resource, InputStream in)
            throws DuplicateHashException, ClientException, IOException, NoSuchAlgorithmException, SQLException {
        // Sanity checks.
        // Checks: NoteId
        if (resource.hasNoteId() == false) {
            throw new IllegalArgumentException("No note ID associated w/resource");
        }
        
        // New resources are always dirty.
        resource.setDirty(DirtyState.DIRTY);
        resource.setUpdateSequenceNum(0);
        // The data is local.
        resource.setResCached(true);
    
        // Marking the note dirty, storing the file and inserting the row share one transaction, so
        // a failure in any step rolls back the row and the note mark.
        db.beginTransaction();
        try {
            // Mark the note dirty.
            long noteId = resource.getNoteId();
            
            NoteDao noteDao = dbHelper.getAndroidNoteDao();
            if (noteDao == null) {
                Log.w(TAG, "No NoteDAO found when creating resource");
                throw new NullPointerException("Note DAO not defined");
            }
            noteDao.markNoteDirty(db, noteId);
    
            // storeStream runs the duplicate-hash check itself, after hashing, and throws before
            // the insert below is reached.
            StoredFile sfile = storeStream(db, noteId, BLOB_EXTENSION, in);

            // A new Data holds only hash and size; the body stays on disk and is never kept in
            // memory.
            Data rdata = new Data();
            rdata.setBodyHash(sfile.getHash());
            rdata.setSize(sfile.getLength());
            resource.setData(rdata);
            
            long id = insertResource(db, resource);
            // Update the resource.
            resource.setId(id);
    
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Public entry for in-memory bodies, run on the writable database.
     */
    public final void create(Resource resource) throws DuplicateContentException, DuplicateHashException, ClientException,
            IOException, NoSuchAlgorithmException, SQLException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        createResource(db, resource);
    }

    /**
     * Create resource with data streams, useful when creating large resources.
     * @throws SQLException 
     */
    public final void createWithData(Resource resource, InputStream b) throws DuplicateHashException, ClientException,
            IOException, NoSuchAlgorithmException, SQLException {
        // Runs on the writable database; the stream is read to its end but not closed here.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        createWithStreamTx(db, resource, b);
    }
    
    /**
     * Delegates to createWithStream, which opens its own transaction.
     */
    private void createWithStreamTx(SQLiteDatabase db, Resource resource, InputStream in) throws DuplicateHashException,
            ClientException, IOException, NoSuchAlgorithmException, SQLException {
        createWithStream(db, resource, in);
    }

    /**
     * Delete the matching resources and their cached files.
     * 
     */
    private void deleteWhere(SQLiteDatabase db, String selection, String[] selectionArgs, boolean touchNote,
            ResourceTarget target) throws MediaStateException, ClientException {
        // The note DAO is only used when touchNote is set.
        NoteDao noteDao = dbHelper.getAndroidNoteDao();
        
        db.beginTransaction();
        try {
            // User deletions through removeById dirty the note; sync removals from applyDelta
            // don't.
            if (touchNote) {
                noteDao.markNoteDirty(db, target.getNoteId());
            }
            
            // Zero deleted rows throw ClientException with the joined arguments, which also rolls
            // back the note's dirty mark.
            if (db.delete("resources", selection, selectionArgs) == 0) {
                throw new ClientException("Resource.key", TextUtils.join(",", selectionArgs));
            }

            // Files are removed after the row; if an existing file can't be deleted, deleteFile
            // throws and the row delete is rolled back.
            if (target.isCached()) {
                deleteFile(target.getDataDir(), target.getNoteId(), target.getHash(), BLOB_EXTENSION);
            }
            if (target.isRecoaltCached()) {
                // recoalt_type codes: 1 is recognition and uses the reco file, 2 and 3 are
                // alternate data and use the alt file; any other code throws and rolls back.
                switch (target.getRecoaltType()) {
                case 1:
                    deleteFile(target.getDataDir(), target.getNoteId(), target.getHash(), RECO_EXTENSION);
                    break;
                case 2:
                case 3:
                    deleteFile(target.getDataDir(), target.getNoteId(), target.getHash(), ALT_EXTENSION);
                    break;
                default:
                    throw new IllegalStateException("Unknown but cached reco/alt body: " + target.getRecoaltType());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Public delete by row id on the writable database; the note is marked dirty.
     */
    public final void deleteById(long id) throws MediaStateException, ClientException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        removeById(db, id);
    }
    
    private void removeById(SQLiteDatabase db, long id) throws MediaStateException, ClientException {
        String selection = "_id=?";
        String[] selectionArgs = new String[] {
            Long.toString(id)
        };

        Log.d(TAG, "delete resource: " + id);

        // touchNote is true here, so the owning note is marked dirty in the same transaction as
        // the delete.
        deleteWhere(db, selection, selectionArgs, true, new ResourceTarget(this, db, id));
    }

    /**
     * Exactly one row must match: none raises SQLException and more than one raises
     * IllegalStateException, and either way the transaction ends without success so the update
     * rolls back.
     */
    private void updateWhere(SQLiteDatabase db, String selection, String[] selectionArgs, Resource resource)
            throws SQLException {
        db.beginTransaction();
        try {
            ContentValues values = toContentValues(db, resource);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, String.format("Updating resource, values(%s)", values.toString()));
            }
            int updateCount = db.update("resources", values, selection, selectionArgs);
            if (updateCount > 0) {
                if (updateCount > 1) {
                    throw new IllegalStateException("Multiple rows updated, resource: " + Arrays.toString(selectionArgs));
                }
            } else {
                throw new SQLException("Failed update of resource " + Arrays.toString(selectionArgs));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Prefers the row id over the GUID to pick the row; the resource must still carry data, or
     * toContentValues throws.
     */
    public final void updateResource(Resource resource) throws MediaStateException, SQLException {
        String selection;
        String[] selectionArgs;
        if (resource.hasId()) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    Long.toString(resource.getId())
                };
        } else if (resource.isSetGuid()) {
            selection = "guid=?";
            selectionArgs = new String[] {
                    resource.getGuid()
                };
        } else {
            throw new IllegalArgumentException("Neither ID nor GUID for update");
        }
        // Set before conversion so the written dirty column is DIRTY, whatever state the caller
        // had set.
        resource.setDirty(DirtyState.DIRTY);
        updateWhere(dbHelper.getWritableDatabase(), selection, selectionArgs, resource);
    }

    /**
     * Marks one row DIRTY through the base helper on the writable database.
     */
    public final void markDirty(long id) throws MediaStateException, ClientException {
        updateDirtyById(dbHelper.getWritableDatabase(), "resources", id, DirtyState.DIRTY);
    }

    /**
     * Uses the caller's database so the CLEANING mark can join a transaction the caller already
     * holds.
     */
    public final void markCleaning(SQLiteDatabase db, long id) throws ClientException {
        updateDirtyById(db, "resources", id, DirtyState.CLEANING);
    }
    
    /**
     * Rows from the server start CLEAN with body and recognition/alternate content uncached;
     * note_id comes from the note GUID, with a forward reference created when the note isn't
     * stored yet.
     */
    private void insertFromSync(SQLiteDatabase mDb, com.evernote.edam.type.Resource resource) throws SQLException {
        mDb.beginTransaction();
        try {
            ContentValues values = toContentValues(mDb, resource);
            // These puts follow toContentValues, so they override any cache flags it wrote.
            values.put("res_cached", Integer.valueOf(0));
            values.put("recoalt_cached", Integer.valueOf(0));
            
            // From sync. These are all clean.
            values.put("dirty", Integer.valueOf(DirtyState.CLEAN.getValue()));
            
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Sync-create of resource: " + values);
            }
            mDb.insertOrThrow("resources", null, values);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }
    
    /**
     * Runs on the sync database and reaches it through syncCreate2.
     */
    private void insertSynced(com.evernote.edam.type.Resource resource) throws SQLException {
        SQLiteDatabase mDb = dbHelper.getSyncDatabase();
        insertFromSync(mDb, resource);
    }
    
    
    /**
     * Update the resource from a synced value that has been put into the database.
     * 
     * @throws ClientException
     */
    public final void updateFromSync(SQLiteDatabase db, Resource r, com.evernote.edam.type.Resource remoteResource) throws ClientException,
            SQLException {

        // Passing db lets toContentValues resolve note_id from the note GUID when the remote
        // resource has no local note id.
        ContentValues values = toContentValues(db, remoteResource);
        
        // Updated by ID, so a changed GUID is written as well.
        updateAfterServerUpload(db, "resources", r.getId(), remoteResource.getUpdateSequenceNum(), remoteResource.getGuid(), values);
    }

    /**
     * Writes one boolean column; exactly one row must match, with zero raising ClientException and
     * more than one IllegalStateException, and the first selection argument (or "??") labels the
     * error.
     */
    private static void setFlag(SQLiteDatabase db, String selection, String[] selectionArgs, String columnName,
            boolean localValue) throws ClientException {
        ContentValues values = new ContentValues();
        // Android stores a Boolean value as 1 or 0, which matches the != 0 reads in
        // fillFromCursor.
        values.put(columnName, Boolean.valueOf(localValue));

        db.beginTransaction();
        try {
            int updated = db.update("resources", values, selection, selectionArgs);
            if (updated != 1) {
                String resGuid = (selectionArgs != null && selectionArgs.length > 0) ? selectionArgs[0] : "??";
                if (updated > 1) {
                    throw new IllegalStateException("Mulitple rows updated, res:" + resGuid);
                }
                if (updated == 0) {
                    throw new ClientException("Resource", resGuid);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Builds a new Resource from the cursor's current row without moving or closing the cursor.
     */
    public Resource readRow(SQLiteDatabase db, Cursor pos) {
        Resource resource = new Resource();
        fillFromCursor(resource, pos);
        return resource;
    }

    /**
     * Flips res_cached for the row with this GUID; a missing GUID surfaces as ClientException from
     * setFlag.
     */
    private static void setCachedByGuid(SQLiteDatabase db, String guid, boolean newValue) throws ClientException {
        String whereClause = "guid=?";
        String[] selectionArgs = new String[] { guid };
        setFlag(db, whereClause, selectionArgs, "res_cached", newValue);
    }

    // -----------------------------------------------------------------------------------
    // Sync Update.
    // -----------------------------------------------------------------------------------
    
    /**
     * Update the resource after a sync.
     * @throws SQLException 
     */
    private void updateSynced(com.evernote.edam.type.Resource resource) throws SQLException {
        // Runs on the sync database and reaches it through syncUpdate.
        SQLiteDatabase mDb = dbHelper.getSyncDatabase();
        updateSyncedRow(mDb, resource);
    }
    
    /**
     * Overwrites the row matching the remote GUID with the remote fields; an update that matches
     * no row doesn't throw.
     */
    protected void updateSyncedRow(SQLiteDatabase mDb, com.evernote.edam.type.Resource resource) throws SQLException {
        mDb.beginTransaction();
        ContentValues values = null;
        try {
            String selection = "guid=?";
            String[] selectionArgs = new String[] {
                    resource.getGuid() };
            // The wrapping Resource is built from the remote fields together with
            // DirtyState.CLEAN, which decides the dirty column written below.
            Resource fakeRes = new Resource(resource, DirtyState.CLEAN);
            values = toContentValues(mDb, fakeRes);
            mDb.update("resources", values, selection, selectionArgs);
            mDb.setTransactionSuccessful();
        } catch (Exception x) {
            Log.e(TAG, "Exception updating resource", x);
            debugConflict(mDb, resource, values);
            throw x;
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Diagnostic only: logs the values, the note row for the resource's note GUID, the resource
     * row, and the note and resource rows for the note ids one below and one above; each query
     * failure is logged and swallowed, so the caller's exception is the one that propagates.
     */
    private static void debugConflict(SQLiteDatabase db, com.evernote.edam.type.Resource resource, ContentValues values) {
        Log.i(TAG, "debugResourceConflict()");
        Log.i(TAG, "Content Values trying to update:");
        Log.i(TAG, String.valueOf(values));
        
        String noteGuid = resource.getNoteGuid();
        Log.i(TAG, "querying for note guid=" + noteGuid);
        
        Cursor c = null;
        int localId = -1;
        try {
            c = db.query("notes", null, "guid=?", new String[] {noteGuid}, null, null, null);

            DatabaseUtils.dumpCursor(c);
            // With no matching note, getInt on the empty cursor throws, the catch logs it and
            // localId stays -1.
            c.moveToFirst();
            localId = c.getInt(c.getColumnIndex("_id"));
            Log.i(TAG, "from resource query noteId=" + localId);
        } catch (Exception x) {
            Log.e(TAG, "Error querying notes for noteguid", x);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        Log.d(TAG, "resource we're trying to update.");

        try {
            c = db.query("resources", null, "guid=?", new String[] {resource.getGuid()}, null, null, null);
            
            DatabaseUtils.dumpCursor(c);
        } catch (Exception x) {
            Log.e(TAG, "Error querying resource", x);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        
        // The neighbouring dumps only run when the note's local id was found.
        if (localId != -1) {
            Log.d(TAG, "note before ---------------------------------");
        
            try {
                // The id one below the note is dumped first, then the note itself, then the id one
                // above.
                c = db.query("notes", null, "_id=?", new String[] {Integer.toString(localId - 1)}, null, null, null);
                
                DatabaseUtils.dumpCursor(c);
                if (c != null) {
                    c.close();
                }
                c = db.query("resources", null, "note_id=?", new String[] {Integer.toString(localId - 1)}, null, null, null);
                
                DatabaseUtils.dumpCursor(c);
            } catch (Exception x) {
                Log.e(TAG, "Error querying resource", x);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            
            Log.d(TAG, "actual note ---------------------------------");
        
            try {
                c = db.query("notes", null, "_id=?", new String[] {Integer.toString(localId)}, null, null, null);
                
                DatabaseUtils.dumpCursor(c);
                if (c != null) {
                    c.close();
                }
                c = db.query("resources", null, "note_id=?", new String[] {Integer.toString(localId)}, null, null, null);
                
                DatabaseUtils.dumpCursor(c);
            } catch (Exception x) {
                Log.e(TAG, "Error querying resource", x);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

        
            Log.d(TAG, "note after ---------------------------------");
        
            try {
                c = db.query("notes", null, "_id=?", new String[] {Integer.toString(localId + 1)}, null, null, null);
                
                DatabaseUtils.dumpCursor(c);
                if (c != null) {
                    c.close();
                }
                c = db.query("resources", null, "note_id=?", new String[] {Integer.toString(localId + 1)}, null, null, null);
                
                DatabaseUtils.dumpCursor(c);
            } catch (Exception x) {
                Log.e(TAG, "Error querying resource", x);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Delete all the resources by the note id.
     * 
     * @param db
     * @param noteId
     */
    protected static void deleteByNoteId(SQLiteDatabase db, long noteId) {
        String rel = "note_id=?";
        String[] relArgs = new String[] { Long.toString(noteId) };
        db.delete("resources", rel, relArgs);
    }

    /**
     * Marks the resource content as uncached and deletes its data file.
     * 
     * @param resourceGuid
     */
    @Override
    public final void restoreFrom(String resourceGuid) throws MediaStateException, ClientException {
        // The cache flag is cleared first; if no row has the GUID, setFlag throws ClientException
        // and no file is touched.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Mark it uncached.
        setCachedByGuid(db, resourceGuid, false);

        // Delete the file
        deleteResourceFileByGuid(db, resourceGuid, BLOB_EXTENSION);
    }


    @Override
    public SyncStep newSyncIterator() throws MediaStateException {
        // The download step is built on this DAO, so it shares the same database helper.
        return new ResourceDownloadCursor(this);
    }


    /**
     * Exposes the database helper given to the constructor.
     */
    public final AndroidClientDao getDatabaseManager() {
        return dbHelper;
    }

    // -----------------------------------------------------------------------------------
    // Binary file caching and hashing.
    // -----------------------------------------------------------------------------------

    protected final OutputStream openOutput(SQLiteDatabase db, File nsDir, long noteId,
            String contentHash, String extension, int contentLength) throws DuplicateContentException,
            IOException, NoSuchAlgorithmException {

        // ensure is true, so the note directory is created; resourceFile may also copy a matching
        // file from another note, which then counts as existing content below.
        File toFile = resourceFile(true, nsDir, noteId, contentHash, extension);
        // The existing-file check runs only when a positive length is known and the file has that
        // length. Example: contentLength 5000 with a 5000-byte file goes on to the check, while a
        // 4000-byte file is overwritten.
        if (contentLength > 0 && toFile.exists() && toFile.length() == contentLength) {
            // Body files are re-hashed to confirm the content; other suffixes with a matching
            // length count as duplicates without hashing.
            if (extension.equals(BLOB_EXTENSION)) {
                InputStream inp = openInput(nsDir, noteId, contentHash, extension);
                HashingStream input = null;
    
                if (inp != null) {
                    input = new HashingStream(inp);
                    input.readFully();
                    
                    // The digest of the file on disk is compared in hex with the expected hash.
                    if (contentHash.equals(HexUtil.toHex(input.getDigest()))) {
                        // The same content is already on disk: the note's row with that hash is
                        // marked cached and DuplicateContentException is thrown, and
                        // writeContentTo treats that as already downloaded.
                        Log.w(TAG, "===========> Content already exists: " + toFile.getPath());                    
        
                        // If the content exists, it needs to be marked as cached.
                        ContentValues values = new ContentValues();
                        values.put("res_cached", Integer.valueOf(1));
                        
                        Cursor resourceCursor = null;
                        try {
                            resourceCursor = queryByHash(db, noteId, input.getDigest(), new String[] { "_id" });
                            resourceCursor.moveToFirst();
                            long resId = resourceCursor.getLong(0);
            
                            String updateWhere = "_id=?";
                            String[] updateWhereArgs = new String[] { Long.toString(resId) };
                            int count = db.update("resources", values, updateWhere, updateWhereArgs);
                            
                            if (count > 0) {                                
                                Log.i(TAG, "updated resource cached flag");
                            }
                        } finally {
                            if (resourceCursor != null) {
                                resourceCursor.close();
                            }
                        }
                        throw new DuplicateContentException("noteId/hash.extension", noteId + "/" + contentHash + "." + extension);
                    } else {
                        // A hash mismatch falls through and the file is truncated and rewritten
                        // below.
                        Log.w(TAG, "content exists but doesn't match hash");
                    }
                }
            } else {
                throw new DuplicateContentException("noteId/hash.extension", noteId + "/" + contentHash + "." + extension);
            }
        }

        // FileOutputStream truncates any existing file; the caller owns the returned stream and
        // must close it.
        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(toFile));

        return outStream;
    }

    /**
     * Open the input stream.
     * 
     * @param nsDir
     * @param noteId
     * @param contentHash
     * @param extension
     * @return a buffered stream over the resource file
     * @throws MediaStateException
     * @throws FileNotFoundException 
     */
    protected final InputStream openInput(File nsDir, long noteId, String contentHash, String extension)
            throws MediaStateException, FileNotFoundException {
        // ensure is true, so the note directory is created and a matching file may be copied in
        // first; a still-missing file throws FileNotFoundException.
        File fromFile = resourceFile(true, nsDir, noteId, contentHash, extension);
        InputStream input = null;
        input = new BufferedInputStream(new FileInputStream(fromFile));
        return input;
    }

    /**
     * Write the content bytes to the resource file.
     * 
     * @throws DuplicateContentException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    private void writeBytes(SQLiteDatabase db, long noteId, String resHashString, String extension, byte[] data)
            throws DuplicateContentException, IOException, NoSuchAlgorithmException {
        LoginInfo login = dbHelper.getLoginInfo();
        File nsDir = new File(login.getDataDir());
        // Passing data.length turns on openOutput's check for an identical file already on disk.
        OutputStream out = openOutput(db, nsDir, noteId, resHashString, extension, data.length);
        try {
            out.write(data);
        } catch (Exception x) {
            // A failed write removes the partial file before rethrowing; errors from the delete
            // are ignored so the original error surfaces.
            try {
                deleteFile(nsDir, noteId, resHashString, extension);
            } catch (Throwable t) {
                // Ignore.
            }
            throw x;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private StoredFile storeStream(SQLiteDatabase db, long noteId, String extension, InputStream resStream)
            throws DuplicateHashException, IOException, NoSuchAlgorithmException {
        LoginInfo login = dbHelper.getLoginInfo(); 
        File nsDir = new File(login.getDataDir());
    
        // Throws NoSuchAlgorithmException if MD5 is unavailable, before any file is created.
        MessageDigest hashAlgorithm = MessageDigest.getInstance(ALGORITHM);

        // The temp file sits in the note directory, so the later rename stays inside that
        // directory.
        File f = createTempFile(nsDir, noteId, extension);
        FileOutputStream oUnbuffered = new FileOutputStream(f);
        OutputStream out = new BufferedOutputStream(oUnbuffered);
        int totalByteCount = 0;
        try {
            byte[] b = new byte[4096];

            int byteCount;
            // read returns -1 at the end of the stream; a read of 0 bytes just loops again without
            // writing.
            do {
                byteCount = resStream.read(b);
                if (byteCount > 0) {
                    hashAlgorithm.update(b, 0, byteCount);
                    out.write(b, 0, byteCount);
                    // The running total becomes the stored size, so it matches exactly the bytes
                    // hashed and written.
                    totalByteCount += byteCount;
                }
            } while (byteCount >= 0);
            oUnbuffered.getFD().sync();
            out.close();
            // Setting out to null tells the finally block the stream is already closed.
            out = null;

            byte[] hash = hashAlgorithm.digest();
            String resHashString = HexUtil.toHex(hash);

            // Throws if a duplicate exists.
            checkDuplicateHash(db, noteId, hash);

            // The final name is the hex MD5 plus the suffix in the note directory; ensure is false
            // because createTempFile already made the directory.
            File toFile = resourceFile(false, nsDir, noteId, resHashString, extension);
            Log.i(TAG, String.format("Renaming tmpfile(%s) to(%s)", f.getPath(), toFile.getPath()));
            if (f.renameTo(toFile)) {
                // The renamed file is reopened only to sync its descriptor, then closed.
                FileInputStream fix = new FileInputStream(toFile);
                FileDescriptor fD = fix.getFD();
                if (fD != null) {
                    fD.sync();
                }
                fix.close();
                // Clearing f keeps the finally block from deleting the stored file.
                f = null;
                StoredFile sfile = new StoredFile(hash, toFile, totalByteCount);
                return sfile;
            } else {
                String message = String.format("Failed rename, resource tmp(%s) to (%s)", f.getPath(), toFile.getPath());
                Log.w(TAG, message);
                throw new IOException(message);
            }
        } finally {
            // Only set on failure: close the stream and remove the temp file.
            if (out != null) {
                // Reached only when an exception left the stream open.
                out.close();
                out = null;
            }
            // f is still set after any exception or a failed rename, including
            // DuplicateHashException, so the temp file is removed; delete errors are ignored.
            if (f != null) {
                try {
                    f.delete();
                } catch (Throwable t) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Deletes local data.
     * 
     * @return True if it deleted a file, false otherwise.
     * @throws MediaStateException
     */
    protected boolean deleteFile(File nsDir, long noteId, String contentHash, String extension) throws MediaStateException {
        // ensure is false, so no note directory is created just to delete a file.
        File toFile = resourceFile(false, nsDir, noteId, contentHash, extension);
        // A missing file is logged and returns false; an existing file that can't be deleted
        // throws IllegalStateException with the logged message.
        if (toFile.exists()) {
            if (toFile.delete()) {
                return true;
            }
            String message = logInfo("Failed to delete resource file(%s), which exists", toFile.getPath());
            throw new IllegalStateException(message);
        } else {
            logDebug("Resource file(%s) doesn't exist", toFile.getPath());
        }
        return false;
    }
    
    /**
     * Delete target resource file by GUID. Retrieves the resourceId and noteId before deleting the file.
     * 
     * @param db
     * @param resourceGuid
     * @param extension
     * @return True if it deleted a file, false otherwise.
     * @throws MediaStateException
     * @throws ClientException
     */
    private boolean deleteResourceFileByGuid(SQLiteDatabase db, String resourceGuid, String extension) throws MediaStateException,
            ClientException {
        // The target resolves the data dir, note id and hash for the GUID, which together give the
        // file path.
        ResourceTarget target = new ResourceTarget(this, db, resourceGuid);
        boolean deleted = deleteFile(target.getDataDir(), target.getNoteId(), target.getHash(), extension);
        return deleted;
    }


    /**
     * The path is the note directory that NoteDao gives for nsDir and noteId, plus hash and
     * suffix; ensure picks ensureNoteDir over getNoteDir.
     */
    protected final File resourceFile(boolean ensure, File nsDir, long noteId, String hash, String extension) throws MediaStateException {
        // Fails fast with IllegalStateException when no NoteDao is registered.
        requireNoteDao();
        File toFile;
        File noteDir;
        if (ensure) {
            noteDir = NoteDao.ensureNoteDir(nsDir, noteId);
        } else {
            noteDir = NoteDao.getNoteDir(nsDir, noteId);
        }

        toFile = new File(noteDir, hash + "." + extension);
        // A missing or zero-length body file is filled from another note's cached file with the
        // same hash and length, so notes that share content reuse the bytes on disk.
        if (toFile.exists() == false || toFile.length() == 0L) {
            if (extension.equals(BLOB_EXTENSION)) {
                // If the requested file isn't there, and it's a resource we attempt to
                // copy an existing file for the same hash, from another note.
                File find = findMatchingFile(ensure, nsDir, noteId, hash, extension);
                if (find != null) {
                    // The copy target is the path returned below, so callers see the copied file
                    // as this note's own.
                    FileUtils.copy(find, toFile);
                }
            }
        }

        return toFile;
    }
    
    private NoteDao requireNoteDao() {
        NoteDao dao = dbHelper.getAndroidNoteDao();
        if (dao == null) {
            throw new IllegalStateException("Require Android NoteDao");
        }
        return dao;
    }

    private File createTempFile(File nsDir, long noteId, String extension) throws IOException {
        requireNoteDao();
        File noteDir = NoteDao.ensureNoteDir(nsDir, noteId);
        // File.createTempFile adds a random part and uses the suffix as given, without a dot, so
        // names look like tmpResource12345data.
        File rFile = File.createTempFile(RESOURCE_FILENAME_PREFIX, extension, noteDir);
        return rFile;
    }
    
    

    /**
     * Searches the rows of all notes for this hash and returns another note's cached file of the
     * same length, or null.
     */
    private File findMatchingFile(boolean ensure, File nsDir, long noteId, String hash, String extension) throws MediaStateException {
        Cursor c = null;
        Log.i(TAG, "findMatchingResourceFileToCopy noteId=" + noteId + " hash=" + hash);
        try {
            SQLiteDatabase db = getWritableDatabase();
            String selection = "res_hash=?";
            
            // The hex name is turned back into bytes because res_hash is stored as a blob.
            byte[] resHash = HexUtil.fromHex(hash); 
            
            String[] selectionArgs = new String[] {
                "" 
            };
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String limit = null;
            c = db.queryWithFactory(new HashCursorFactory(resHash, cursorFactoryOption), true, "resources", new String[] {
                    "_id",
                    "note_id",
                    "res_hash",
                    "res_length",
                    "res_cached"
            }, selection, selectionArgs, groupBy, having, orderBy, limit);

            // Two passes over one cursor: the first finds this note's res_length, the second picks
            // another note's cached row with that length whose file exists.
            if (c != null && c.moveToFirst()) {
                // Find the content length recorded for this note.
                long activeLength = -1;
                do {
                    if (c.getLong(1) == noteId) {
                        activeLength = c.getLong(3);
                        break;
                    }
                } while (c.moveToNext());

                // Look for another note with the same hash and size whose file is cached.
                c.moveToFirst();
                do {
                    if (c.getLong(1) != noteId) {
                        // Only copy from local files.
                        int cached = c.getInt(4);
                        if (cached == 1) {
                            if (activeLength == c.getLong(3)) {
                                // Example: note 7 has hash H with length 5000, and note 3 has H
                                // with res_cached 1, length 5000 and an existing file, so note 3's
                                // file is returned for copying.
                                File find = resourceFile(ensure, nsDir, c.getLong(1), hash, extension);
                                if (find.exists()) {
                                    Log.i(TAG, "found one file=" + find.getAbsolutePath());
                                    return find;
                                }
                            }
                        }
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    // -----------------------------------------------------------------------------------
    // Data marshalling methods.
    // -----------------------------------------------------------------------------------

    /**
     * Converts the resource to content values, resolving the note ID when the resource doesn't carry one.
     * 
     * @throws SQLException
     */
    private ContentValues toContentValues(SQLiteDatabase db, com.evernote.edam.type.Resource resource) throws SQLException {
        ContentValues values = new ContentValues();

        // Optional columns go in only when their isSet flag is true; absent keys leave existing
        // columns unchanged on update.
        putStringOrNull(values, resource.isSetGuid(), "guid", resource.getGuid());
        putStringOrNull(values, resource.isSetMime(), "mime", resource.getMime());
        putShortOrNull(values, resource.isSetWidth(), "width", resource.getWidth());
        putShortOrNull(values, resource.isSetHeight(), "height", resource.getHeight());
        putRequiredInt(values, resource.isSetUpdateSequenceNum(), "usn", resource.getUpdateSequenceNum());

        // Data is mandatory for any resource row; the body itself is not stored, only its length
        // and hash.
        if (resource.isSetData() == false) {
            throw new IllegalArgumentException("Data required for resource");
        }
        
        Data resourceData = resource.getData();
        putRequiredInt(values, resourceData.isSetSize(), "res_length", resourceData.getSize());
        putRequiredBlob(values, resourceData.isSetBodyHash(), "res_hash", resourceData.getBodyHash());
        
        // Recognition data wins when both recognition and alternate data are set; only one of them
        // fills the recoalt columns.
        if (resource.isSetRecognition()) {
            Data recoData = resource.getRecognition();
            putRequiredInt(values, recoData.isSetSize(), "recoalt_length", recoData.getSize());
            putRequiredBlob(values, recoData.isSetBodyHash(), "recoalt_hash", recoData.getBodyHash());
            
            values.put("recoalt_type", Integer.valueOf(1));
        } else if (resource.isSetAlternateData()) {
            Data altData = resource.getAlternateData();
            // Alternate data above the indexable size limit is stored as non-indexable.
            DaoConfig options = dbHelper.getOptions();
            // Without options the threshold is Integer.MAX_VALUE, so alternate data is then always
            // type 2.
            int maxIndexableSizeSessionParam = options == null ? Integer.MAX_VALUE : options.getMaxSessionCount();
            int length = altData.getSize();
            putRequiredInt(values, altData.isSetSize(), "recoalt_length", length);
            putRequiredBlob(values, altData.isSetBodyHash(), "recoalt_hash", altData.getBodyHash());
            // Example: with a threshold of 1000, a 1500-byte alternate body is type 3 and a
            // 1000-byte one type 2.
            if (length > maxIndexableSizeSessionParam) {
                values.put("recoalt_type", Integer.valueOf(3));
            } else {
                values.put("recoalt_type", Integer.valueOf(2));
            }
        } else {
            // With neither present, recoalt_type is NULL and fillFromCursor then skips the recoalt
            // fields.
            values.putNull("recoalt_type");
        }
        
        // Without attributes none of these columns are in the values, so an update keeps their
        // stored values.
        if (resource.isSetAttributes()) {
            ResourceAttributes attrs = resource.getAttributes();
            putStringOrNull(values,  attrs.isSetSourceURL(), "source_url", attrs.getSourceURL());
            putDoubleOrNull(values, attrs.isSetTimestamp(), "timestamp", attrs.getTimestamp());
            putDoubleOrNull(values, attrs.isSetLatitude(), "latitude", attrs.getLatitude());
            putDoubleOrNull(values, attrs.isSetLongitude(), "longitude", attrs.getLongitude());
            putDoubleOrNull(values, attrs.isSetAltitude(), "altitude", attrs.getAltitude());
            putStringOrNull(values, attrs.isSetCameraMake(), "camera_make", attrs.getCameraMake());
            putStringOrNull(values, attrs.isSetCameraModel(), "camera_model", attrs.getCameraModel());
            putStringOrNull(values, attrs.isSetFileName(), "filename", attrs.getFileName());
            putBooleanOrNull(values, attrs.isSetAttachment(), "attachment", attrs.isAttachment());
        }
        
        boolean parentSet = false;
        // Local-only fields are written only for the local Resource type; plain server resources
        // leave dirty and cache flags to the caller.
        if (resource instanceof Resource) {
            Resource sResource = (Resource) resource;
            putRequiredInt(values, sResource.isSetDirty(), "dirty", sResource.getDirty().getValue());
            putBooleanOrNull(values, sResource.isSetForwardRef(), "forward_ref", sResource.isForwardRef());
            
            // Local-only columns.
            if (sResource.isSetResCached()) {
                values.put("res_cached", Boolean.valueOf(sResource.isResCached()));
            }
            if (sResource.isSetRecoaltCached()) {
                values.put("recoalt_cached", Boolean.valueOf(sResource.isRecoaltCached()));
            }
            if (sResource.hasNoteId()) {
                parentSet = true;
                values.put("note_id", Long.valueOf(sResource.getNoteId()));
            }
        }

        // No note ID on the resource: look it up by the note GUID, creating a forward reference if needed.
        if (parentSet == false && db != null) {
            // A null db skips this lookup, which then fails the note id check below.
            NoteDao noteDao = dbHelper.getAndroidNoteDao();
            if (noteDao == null) {
                throw new IllegalStateException("Android Note DAO required with resources");
            }
            String noteGuid = resource.getNoteGuid();
            if (noteGuid == null) {
                throw new IllegalArgumentException("Missing Note GUID from Resource " + resource.getGuid());
            }
            // A negative id means the note isn't stored yet, so a forward reference row is created
            // as its parent.
            long id = noteDao.getNoteIdByGuid(db, noteGuid);
            if (id < 0) {
                id = noteDao.createForwardReference(db, noteGuid);
                if (id < 0) {
                    throw new IllegalStateException("Failed getting/creating ID for note");
                }
            }
            values.put("note_id", Long.valueOf(id));
            parentSet = true;
        }
        
        // Reached only when the resource has no local note id and no database was given.
        if (parentSet == false) {
            throw new IllegalArgumentException("Required: Note ID");
        }

        return values;
    }
    
    
    /**
     * Fill the resource from the current cursor row.
     */
    public static void fillFromCursor(com.evernote.edam.type.Resource resource, Cursor cur) {
        // Each field is set only when its column is in the cursor, so narrow projections give
        // partial resources.
        String guid = null;
        guid = getStringOrNull(cur, "guid");
        if (guid != null) {
            resource.setGuid(guid);
        }
        String mime = getStringOrNull(cur, "mime");
        if (mime != null) {
            resource.setMime(mime);
        }
        
        int idx = getColumnIndexOrNegative(cur, "width");
        if (idx >= 0) {
            resource.setWidth(cur.getShort(idx));
        }
        idx = getColumnIndexOrNegative(cur, "height");
        if (idx >= 0) {
            resource.setHeight(cur.getShort(idx));
        }
        idx = getColumnIndexOrNegative(cur, "usn");
        if (idx >= 0) {
            resource.setUpdateSequenceNum(cur.getInt(idx));
        }

        Data binObject;
        // Data is set only when length and hash can be read; otherwise the resource's data stays
        // as it was.
        binObject = readIntAndBlob(cur, "res_length", "res_hash");        
        if (binObject != null) {
            resource.setData(binObject);
        }
        
        // A NULL recoalt_type means neither recognition nor alternate data is stored.
        idx = cur.getColumnIndex("recoalt_type");
        if (idx >= 0 && cur.isNull(idx) == false) {
            int recoaltType = cur.getInt(idx);
            binObject = readIntAndBlob(cur, "recoalt_length", "recoalt_hash");
            if (binObject != null) {
                // Mirrors toContentValues: 1 becomes recognition, 2 and 3 become alternate data,
                // and any other code throws IllegalArgumentException.
                switch (recoaltType) {
                case 1:
                    resource.setRecognition(binObject);
                    break;
                case 2:
                case 3:
                    resource.setAlternateData(binObject);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown recoalt-type: " + recoaltType);
                }
            }
        }

        // Attributes are always set, even when every attribute column is absent, with an empty
        // application data map.
        ResourceAttributes attrs = new ResourceAttributes();
        
        String sVal = getStringOrNull(cur, "source_url");
        if (sVal != null) {
            attrs.setSourceURL(sVal);
        }
        idx = getColumnIndexOrNegative(cur, "timestamp");
        if (idx >= 0) {
            long val = cur.getLong(idx);
            attrs.setTimestamp(val);
        }
        idx = getColumnIndexOrNegative(cur, "latitude");
        if (idx >= 0) {
            double val = cur.getDouble(idx);
            attrs.setLatitude(val);
        }
        idx = getColumnIndexOrNegative(cur, "longitude");
        if (idx >= 0) {
            double val = cur.getDouble(idx);
            attrs.setLongitude(val);
        }
        idx = getColumnIndexOrNegative(cur, "altitude");
        if (idx >= 0) {
            double val = cur.getDouble(idx);
            attrs.setAltitude(val);
        }
        sVal = getStringOrNull(cur, "camera_make");
        if (sVal != null) {
            attrs.setCameraMake(sVal);
        }
        sVal = getStringOrNull(cur, "camera_model");
        if (sVal != null) {
            attrs.setCameraModel(sVal);
        }
        sVal = getStringOrNull(cur, "filename");
        if (sVal != null) {
            attrs.setFileName(sVal);
        }
        idx = getColumnIndexOrNegative(cur, "attachment");
        if (idx >= 0) {
            attrs.setAttachment(cur.getInt(idx) != 0);
        }
        
        attrs.setApplicationData(new LazyMap());
        
        resource.setAttributes(attrs);
        
        // Local-only fields are filled only when the target is the local Resource type.
        if (resource instanceof Resource) {
            Resource sResource = (Resource) resource;
            idx = getColumnIndexOrNegative(cur, "_id");
            if (idx >= 0) {
                sResource.setId(cur.getLong(idx));
            }
            idx = getColumnIndexOrNegative(cur, "dirty");
            if (idx >= 0) {
                sResource.setDirty(DirtyState.fromValue(cur.getInt(idx)));
            }
            idx = getColumnIndexOrNegative(cur, "forward_ref");
            if (idx >= 0) {
                sResource.setForwardRef(cur.getInt(idx) != 0);
            }
            idx = getColumnIndexOrNegative(cur, "note_id");
            if (idx >= 0) {
                sResource.setNoteId(cur.getLong(idx));
            }
            idx = getColumnIndexOrNegative(cur, "res_cached");
            if (idx >= 0) {
                sResource.setResCached(cur.getInt(idx) != 0);
            }
            idx = getColumnIndexOrNegative(cur, "recoalt_cached");
            if (idx >= 0) {
                sResource.setRecoaltCached(cur.getInt(idx) != 0);
            }
        }
    }

    /**
     * Turns every resource of the note into an unsynced local one, with USN 0 and DIRTY as
     * createResource gives new resources, and clears the GUID; files and cache flags are
     * untouched.
     */
    public static void resetNoteResources(SQLiteDatabase db, long noteId) {
        ContentValues values = new ContentValues();
        values.put("usn", Integer.valueOf(0));
        values.putNull("guid");
        values.put("dirty", Integer.valueOf(DirtyState.DIRTY.getValue()));

        String selection = "note_id=?";
        String[] selectionArgs = new String[] { Long.toString(noteId) };
        db.beginTransaction();
        try {
            db.update("resources", values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // -----------------------------------------------------------------------------------
    // Logging
    // -----------------------------------------------------------------------------------
    private static void logDebug(String fmt, Object ... args) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.w(TAG, String.format(fmt, args));
        }
    }
    
    /**
     * Logs at warning level and returns the text so the caller can reuse it as an exception
     * message.
     */
    private static String logInfo(String fmt, Object ... args) {
        String message = String.format(fmt, args);
        Log.w(TAG, message);
        return message;
    }

    @Override
    public final void syncCreate2(Object creates) throws SQLException {
        // The object must be a server Resource, or the cast throws ClassCastException.
        insertSynced((com.evernote.edam.type.Resource) creates);
    }
    
    @Override
    public final void syncConflict(Object localObject) {
        // Every conflict throws UnsupportedOperationException through failConflict.
        failConflict();
    }

    @Override
    public final void syncUpdate(Object update, String guid) throws SQLException {
        // The guid argument is not used; the row is found by the resource's own GUID.
        updateSynced((com.evernote.edam.type.Resource) update);
    }

    @Override
    public final int idOf(Object object) {
        // Returns the body size through getDataLength, 0 when unset.
        return getDataLength((com.evernote.edam.type.Resource) object);
    }

    @Override
    public final byte[] serialize(Object object) {
        // Returns the body hash through getDataHash, null when unset.
        return getDataHash((com.evernote.edam.type.Resource) object);
    }

    @Override
    public final int getUsn(Object object) {
        return usnOf((com.evernote.edam.type.Resource) object);
    }

    @Override
    public final String getGuid(Object object) {
        return guidOf((com.evernote.edam.type.Resource) object);
    }

    /**
     * No fetch, measure or count task is provided; each of these three returns null.
     */
    @Override
    public final FetchTask createIterator() {
        return null;
    }

    @Override
    public final MeasureTask updateIterator() {
        return null;
    }

    @Override
    public final CountTask expungeIterator() {
        return null;
    }

    /**
     * Runs writeContentTo on the writable database.
     */
    public final void writeContent(SessionNoteStore noteStore, File nsDir, String resGuid, String contentHash, int contentLength,
            long noteId) throws ClientException, IOException, NoSuchAlgorithmException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        writeContentTo(db, noteStore, nsDir, resGuid, contentHash, contentLength, noteId);
    }
    
    /**
     * Order: openOutput first, which may find an identical file, then clear res_cached, then
     * stream from the server, then set res_cached only on success, so an interrupted download
     * leaves the row uncached.
     */
    public void writeContentTo(SQLiteDatabase db, SessionNoteStore noteStore, File nsDir, String resGuid, String contentHash, int contentLength,
            long noteId) throws ClientException, IOException, NoSuchAlgorithmException {
        try {
            // ========================================
            // Prepare to fetch the content.
            // ========================================
            OutputStream out = openOutput(db, nsDir, noteId, contentHash, BLOB_EXTENSION, contentLength);

            // Mark it uncached for now.
            setCachedByGuid(db, resGuid, false);

            // ========================================
            // Attempt to fetch the content from the server.
            // ========================================
            boolean success = false;
            try {
                // The note store writes the body for this GUID straight into the file stream.
                noteStore.writeResource(resGuid, out);
                success = true;
            } finally {
                // The stream is closed even on failure; a failed fetch then deletes the partial
                // file, ignoring delete errors, and the original exception propagates.
                out.close();
                out = null;

                // Clean up after a failure.
                if (success == false) {
                    try {
                        deleteFile(nsDir, noteId, contentHash, BLOB_EXTENSION);
                    } catch (Throwable t) {
                        // Ignore this.
                    }
                }
            }

            // ========================================
            // If the writing succeeded, the resource is cached.
            // ========================================
            if (success) {
                // A missing GUID here raises ClientException even though the file is already
                // written.
                setCachedByGuid(db, resGuid, true /*cached*/);
            }
        } catch (DuplicateContentException dce) {
            // DuplicateContentException from openOutput means the content is already on disk and
            // the row was marked cached there, so it is logged and not rethrown.
            Log.i(TAG, "content already exists parameter=" + dce.getParameter() + " key=" + dce.getKey());
        }
    }
}
