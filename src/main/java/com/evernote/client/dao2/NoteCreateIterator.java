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
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Android note create upload reader.
 */
public class NoteCreateIterator extends UploadCreateIterator {

  protected AndroidClientDao daoFactory;

  /**
   * One Note is reused for every row and is reset after each create.
   */
  protected ClientNote note;

  protected NoteDao noteDao;

  protected int idColumn;

  /**
   * This note's dirty resources, keyed by hex body hash. Used to apply server results and to mark
   * resources dirty again on failure.
   */
  protected Map resourceMap;

  protected ContentWriter contentWriter;

  /** {@inheritDoc} */
  @Override
  public Object next() throws ClientException, IOException, NoSuchAlgorithmException {
    return nextNote();
  }

  /** Constructs from db and initial source cursor. */
  public NoteCreateIterator(Cursor cursor, AndroidClientDao dao, ContentWriter writer) {
    super("Note", cursor);
    NoteUploadUtil.logDebug(
        "NoteUploadIter.Create constructed with %d rows", (cursor == null ? 0 : cursor.getCount()));
    this.daoFactory = dao;
    this.note = new ClientNote();
    this.noteDao = dao.getAndroidNoteDao();
    // The cursor must have an _id column, or this throws IllegalArgumentException.
    this.idColumn = cursor.getColumnIndexOrThrow("_id");
    this.resourceMap = new HashMap();
    this.contentWriter = writer;
  }

  /**
   * Fills the note to be created from the next row of the cursor and returns it.
   */
  public com.evernote.edam.type.Note nextNote() throws ClientException, IOException, NoSuchAlgorithmException {
    Log.i("NoteUploadIter", "Calling next in UploadIterator.Create()");
    SQLiteDatabase db = daoFactory.getWritableDatabase();
    Cursor cursor_ = cursor;
    NoteDao dao = noteDao;
    int idx = idColumn;
    Map resources = resourceMap;
    ContentWriter writer = contentWriter;
    // Advances the cursor, and throws IllegalStateException when no rows remain.
    NoteUploadUtil.fillNoteFromCursor(
        db, cursor_, dao, resources, note, daoFactory, writer);
    Log.i("NoteUploadIter", "Returning from calling next in UploadIterator.Create()");
    // Always the same instance; the next call overwrites it.
    return note;
  }

  /** {@inheritDoc} */
  @Override
  public final Object fetch(SessionNoteStore serverNoteStore)
      throws org.apache.thrift.TException,
          MediaStateException,
          ClientException,
          SQLException {
    return createNote(serverNoteStore);
  }

  /**
   * Create the last filled note on the server; if that fails, the note and its resources are
   * returned to the dirty state.
   *
   * <p>Primary local id is managed locally, then usn and guid are updated upon successful execute.
   */
  private com.evernote.edam.type.Note createNote(SessionNoteStore noteStore)
      throws org.apache.thrift.TException,
          MediaStateException,
          ClientException,
          SQLException {

    ClientNote local = note;
    // Verify the requirements of the create method are valid.
    if (local == null || local.getTitle() == null) {
      Log.w("NoteUploadIter", "No next note for create");
      throw new IllegalStateException("No 'next' note for create");
    }
    com.evernote.edam.type.Note created = null;
    try {
      // Holds the first failure, from either the server create or the local update, so both paths
      // reach the same recovery.
      Exception what = null;
      try {
        NoteUploadUtil.logDebug(
            "NoteUploadIter.create on server with(%s)", local);
        // Attempt to create the note on the server
        created = noteStore.createNote(local);
        NoteUploadUtil.logDebug(
            "NoteUploadIter.create created on server, got back(%s)", local);

      } catch (Exception e) {
        what = e;
        Log.w("NoteUploadIter", "During note upload iterator, createNote on server: " + e.toString(), e);
      }
      // Local sync state is written only after the server create succeeded.
      if (what == null) {
        try {
          // Copy server supplied properties to the local note.
          final SQLiteDatabase db = daoFactory.getWritableDatabase();
          NoteUploadUtil.updateAfterOp(
              db, daoFactory, created, local.getLocalId(), true, resourceMap);
        } catch (Exception e) {
          what = e;
        }
      }
      if (what != null) {
        Log.w("NoteUploadIter", "During note upload iterator, create: " + what.toString(), what);
        // Rethrown into the outer catch so that recovery runs exactly once.
        throw what;
      }
    } catch (Throwable failure) {
      /* Recover state */
      noteDao.markNoteDirty(local.getLocalId());
      // Handle the resources that need to be recovered as well.
      for (Resource r : (Collection<Resource>) resourceMap.values()) {
        // Resources marked cleaning when the note was filled are marked dirty again so a later
        // upload retries them.
        daoFactory.getResourceDao2().markDirty(r.getLocalId());
      }
      local.reset();
      // Propagates the original throwable unwrapped. This method never returns normally on this
      // path.
      throw rethrow(failure);
    }
    // Reset on success too, so the next measure or create does not see this note.
    local.reset();
    return created;
  }

  /** Returns the expected upload size of the current note. */
  @Override
  public final long getSize() {

    return (note != null ? NoteUploadUtil.calculateNoteSize(note) : 0);
  }

  /**
   * Rethrows any throwable without declaring it.
   *
   * @param ignore_ the throwable to rethrow
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable ignore_) throws T {
    // The cast is erased at runtime, so any throwable, checked or not, is thrown as-is. The return
    // type only allows "throw rethrow(...)".
    @SuppressWarnings("unchecked")
    T projectedError = (T) ignore_;
    throw projectedError;
  }
}
