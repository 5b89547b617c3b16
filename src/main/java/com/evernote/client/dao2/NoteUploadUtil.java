/*
 * Holds the steps shared by NoteCreateIterator and NoteUpdateIterator. fillNoteFromCursor advances
 * the cursor and loads the next note. In a single transaction it marks the note and its dirty
 * resources as cleaning, records those resources in the caller's map keyed by hex body hash, and
 * reads the stored content into the note. After the server call, updateAfterOp writes back the usn
 * (and the guid for a new note). It then matches the returned resources through that same map.
 * calculateNoteSize estimates upload bytes, and logDebug writes debug output only while logLevel
 * allows it.
 */
package com.evernote.client.dao2;

import com.evernote.client.dao.local.ClientNote;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.codec.HexUtil;
import com.evernote.client.util.ContentStream;
import com.evernote.client.dao.ClientException;

import java.io.IOException;
import java.io.Reader;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

/**
 * Shared utility methods to support upload
 */
public class NoteUploadUtil {

    /**
     * Volatile, so a change made on one thread is seen by the others; any value above 3, for
     * example 4, silences logDebug.
     */
    protected static volatile int logLevel = 3; // Debug output is written while this is at most 3.

    /**
     * From the next row of the cursor, fill the note content and flag all referenced dirty resources
     * as being cleaned
     */
    static void fillNoteFromCursor(
            SQLiteDatabase db,
            Cursor cursor,
            NoteDao noteDao,
            Map resources,
            ClientNote note,
            AndroidClientDao dao,
            ContentWriter writer)
            throws ClientException, IOException, NoSuchAlgorithmException {

        // The cursor is advanced before the transaction opens, so an exhausted or empty cursor
        // fails without touching the database.
        if (cursor.moveToNext()) {
        } else {
            Log.w("NoteUploadIter", "No next row exists");
            throw new IllegalStateException("No next row exists");
        }

        db.beginTransaction();
        try {
            // The caller reuses one ClientNote for every row, so it is reset before being
            // refilled.
            note.reset();
            // Fill note attributes from the cursor row.
            noteDao.fillNoteFromCursor(db, note, cursor, true, false, false, false);
            // The local id is read once and reused for the content writer, the hash update and the
            // content reader.
            long long_Value = note.getLocalId();
            logDebug("NoteUploadIter.fillNoteFromCursor note(%s)", note);

            // This mark and the resource marks below share one transaction, so any later exception
            // rolls them all back.
            noteDao.markNoteCleaning(db, note.getLocalId());

            // Cleared for every row, so the map holds only this note's resources when
            // updateAfterOp looks them up.
            resources.clear();
            if (note.isSetResources()) {
                // Mark every dirty resource that has data as being cleaned.
                ResourceDao resDao = null;
                Iterator iResources = note.getResources().iterator();
                while (iResources.hasNext()) {
                    com.evernote.edam.type.Resource element = (com.evernote.edam.type.Resource) iResources.next();
                    if (element instanceof Resource) {
                        Resource r = (Resource) element;
                        // Clean resources, and dirty ones with no data, are neither marked nor
                        // recorded.
                        if (r.getDirtyState() != DirtyState.CLEAN && r.getData() != null) {
                            // The resource DAO is fetched only when the first qualifying resource
                            // is found, and only once.
                            if (resDao == null) resDao = dao.getResourceDao2();

                            resDao.markCleaning(db, r.getLocalId());
                            // Book-keep the resource by hash for later lookup on save.
                            String hash = HexUtil.toHex(r.getData().getBodyHash());
                            logDebug(
                                    "NoteUploadIter.fillNoteFromCursor hash(%s) is dirty resource(%s)",
                                    hash, r);
                            // Two resources with the same body hash share one key, and the later
                            // one replaces the earlier.
                            resources.put(hash, r);
                        }
                    } else {
                        // Any resource that is not a client Resource aborts the fill, and the
                        // transaction rolls back the cleaning marks.
                        String msg = ("Note has non-client Resources: " + element.getClass().getName());
                        Log.w("NoteUploadIter", msg);
                        throw new IllegalArgumentException(msg);
                    }
                }
            }

            // With a writer, the content is rewritten first, and its hash and size are stored
            // before the content is read back below.
            if (writer != null) {
                logDebug("NoteUploadIter.fillNoteFromCursor: have contentWriter");
                ContentStream cs = noteDao.getContentWriter(long_Value);
                writer.writeContent(note, cs);
                NoteDao.updateContentHash(db, long_Value, cs.getHash(), (int) cs.getSize(), false);
            }
            char[] buffer = new char[1024];
            StringBuilder sb = new StringBuilder();
            Reader reader = noteDao.getContentReader(long_Value);
            try {
                int bytes = 0;
                // read returns -1 at the end of input, which ends the loop; each pass appends at
                // most 1024 chars.
                do {
                    bytes = reader.read(buffer);
                    if (bytes > 0) {
                        sb.append(buffer, 0, bytes);
                    }
                } while (bytes >= 0);
                note.setContent(sb.toString());
            } finally {
                // The reader is closed even when reading fails; the exception still propagates,
                // and the transaction is not marked successful.
                reader.close();
                logDebug(
                        "NoteUploadIter.fillNoteFromCursor reading ended, size(%d)",
                        sb.length());
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Update the local note and its resources with the result of a server operation.
     */
    static void updateAfterOp(
            SQLiteDatabase db,
            AndroidClientDao dao,
            com.evernote.edam.type.Note serverNote,
            long localNoteId,
            boolean isNew,
            Map updated)
            throws ClientException,
            SQLException {

        final NoteDao noteDao = dao.getAndroidNoteDao();
        // The resource DAO is fetched only when there are recorded resources; with an empty map
        // the resource loop is skipped.
        final ResourceDao resourceDao = (updated.size() > 0 ? dao.getResourceDao2() : null);

        db.beginTransaction();
        try {
            logDebug(
                    "NoteUploadIter.updateAfterOp on note(%d) usn(%d) guid(%s)",
                    localNoteId, serverNote.getUpdateSequenceNum(), serverNote.getGuid());
            // Store the server's usn and, for a new note, its guid
            noteDao.updateContentHash(
                    db,
                    localNoteId,
                    serverNote.getUpdateSequenceNum(),
                    isNew ? serverNote.getGuid() : null);

            // Update any resources that were modified
            if (resourceDao != null && serverNote.isSetResources()) {
                Resource resource = null;
                String hash = null;
                Iterator iResources = serverNote.getResourcesIterator();
                logDebug(
                        "NoteUploadIter.updateAfterOp iterating over %d resources",
                        serverNote.getResourcesSize());
                while (iResources.hasNext()) {
                    com.evernote.edam.type.Resource element = (com.evernote.edam.type.Resource) iResources.next();
                    // A server resource without data or a body hash cannot be matched to a local
                    // one, so it is only logged.
                    if (element.isSetData() && element.getData().isSetBodyHash()) {
                        hash = HexUtil.toHex(element.getData().getBodyHash());
                        // Uses the same hex key that fillNoteFromCursor built; a miss means the
                        // resource was not dirty in this upload.
                        resource = (Resource) updated.get(hash);
                        if (resource != null) {
                            logDebug(
                                    "NoteUploadIter.updateAfterOp updating resource(%d) guid(%s) usn(%d)",
                                    resource.getLocalId(),
                                    element.getGuid(),
                                    element.getUpdateSequenceNum());
                            logDebug("%s", element);
                            resourceDao.updateFromSync(db, resource, element);
                        } else {
                            logDebug(
                                    "NoteUploadIter.updateAfterOp resource(%s) hash(%s) needs no after-op update",
                                    element.getGuid(), hash);
                        }
                    } else {
                        logDebug(
                                "NoteUploadIter.updateAfterOp resource(%s) has no body hash",
                                element.getGuid());
                    }
                }
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Calculate the expected upload size for the note.
     */
    protected static long calculateNoteSize(ClientNote note) {

        // The base size plus the data size of each resource with a usn of zero or less; for
        // example, a base of 2000 with a usn-0 resource of 5000 and a usn-12 resource of 8000
        // gives 7000.
        long size = note.getBaseSize();
        Iterator i0 = note.getResourcesIterator();
        while (i0.hasNext()) {
            com.evernote.edam.type.Resource element = (com.evernote.edam.type.Resource) i0.next();
            // Only resources without a server usn add their data size.
            size += (element.getUpdateSequenceNum() > 0 ? 0 : element.getData().getSize());
        }
        return size;
    }

    static void logDebug(String format, Object... args) {
        // Formatting happens only when the message is written, so suppressed calls cost no
        // String.format.
        if (logLevel > 3) {
        } else {
            Log.d("NoteUploadIter", String.format(format, args));
        }
    }
}
