package com.evernote.client.dao2;

import com.evernote.client.dao.local.ClientNote;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.client.dao.ClientException;
import com.evernote.client.session.SessionNoteStore;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Android note update upload reader.
 */
public class NoteUpdateIterator extends RowCursorIterator {

  protected AndroidClientDao daoFactory;

  protected ClientNote note;

  protected NoteDao noteDao;

  protected int idColumn;

  protected Map resourceMap;

  protected ContentWriter contentWriter;

  /** {@inheritDoc} */
  @Override
  public Object next() throws ClientException, IOException, NoSuchAlgorithmException {
    return nextNote();
  }

  /** Constructs from db and initial source cursor. */
  public NoteUpdateIterator(Cursor cursor, AndroidClientDao dao, ContentWriter contentWriter) {
    super("Note", cursor);
    NoteUploadUtil.logDebug(
        "NoteUploadIter.Update constructor, %d rows", (cursor == null ? 0 : cursor.getCount()));
    this.daoFactory = dao;
    this.note = new ClientNote();
    this.noteDao = dao.getAndroidNoteDao();
    // The cursor must have an _id column, or this throws IllegalArgumentException.
    this.idColumn = cursor.getColumnIndexOrThrow("_id");
    this.resourceMap = new HashMap();
    this.contentWriter = contentWriter;
  }

  /** Fills the note to be updated from the next row of the cursor and returns it. */
  public com.evernote.edam.type.Note nextNote() throws ClientException, IOException, NoSuchAlgorithmException {

    SQLiteDatabase db = daoFactory.getWritableDatabase();
    Cursor cursor_ = cursor;
    NoteDao dao = noteDao;
    int idx = idColumn;
    Map resources = resourceMap;
    ContentWriter writer = contentWriter;

    // Advances the cursor, and throws IllegalStateException when no rows remain.
    NoteUploadUtil.fillNoteFromCursor(db, cursor_, dao, resources, note, daoFactory, writer);
    return note;
  }

  /**
   * Update the last filled note on the server and return its new update sequence number; if that
   * fails, the note is marked dirty again.
   */
  @Override
  public final int measure(SessionNoteStore serverNoteStore)
      throws org.apache.thrift.TException,
          MediaStateException,
          ClientException,
          SQLException {
    ClientNote local = note;
    // An update needs the server guid, so a note without one is rejected before any server call.
    if (local == null || local.getGuid() == null) {
      Log.w("NoteUploadIter", "No 'next' note for update");
      throw new IllegalStateException("No 'next' note for update");
    }

    // Set only after the server update and the local sync-state write both succeed. Any throwable
    // leaves it false and the note is marked dirty.
    boolean is_updated = false;
    try {

      NoteUploadUtil.logDebug(
          "NoteUploadIter.update about to update on server: %s", local);
      // Attempt to update the note on the server, updating its properties.
      com.evernote.edam.type.Note updated = serverNoteStore.updateNote(local);
      NoteUploadUtil.logDebug(
          "NoteUploadIter.update updated on server and got back %s", updated);

      final SQLiteDatabase db = daoFactory.getWritableDatabase();
      NoteUploadUtil.updateAfterOp(
          db, daoFactory, updated, local.getLocalId(), false, resourceMap);
      is_updated = true;
      // The finally block still runs after this return, so the note is reset.
      return updated.getUpdateSequenceNum();

    } finally {
      if (!is_updated) {
        /* Recover state */
        noteDao.markNoteDirty(note.getLocalId());
      }

      // Reset whether the update succeeded or failed.
      local.reset();
    }
  }

  /** Returns the expected upload size of the current note. */
  @Override
  public final long getSize() {
    return (note != null) ? NoteUploadUtil.calculateNoteSize(note) : 0;
  }
}
