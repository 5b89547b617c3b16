/*
 * Walks the notes whose status is 2 and that have no deleted value, so their content can be
 * downloaded one at a time. The constructor runs the query and keeps the cursor open. Callers
 * advance it with next or nextGuid, then call download, which passes the current row's guid and id
 * to the note DAO's writeContent. close must be called when iteration ends, because nothing else
 * releases the cursor.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.dao.ClientException;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.engine.SyncStep;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * An iterator over notes whose content is to be downloaded.
 */
public final class NoteContentIterator implements SyncStep
{
  /** The log level for this iterator's debug logging. */
  protected static volatile int logLevel = Log.DEBUG;
  
  /** The notestore instance, accessed by this task */
  private NoteDao noteStore;
  /**
   * Open from the constructor until close; its current row is the note that download works on.
   */
  private Cursor cursor;
  private int idColumn;
  private int guidColumn;
  private int downloadCount;
  /**
   * Comes from the login info and is passed to writeContent for every note.
   */
  private File dataDir;

  /**
   * 
   * @param noteStore note store for this session
   */
  public NoteContentIterator(NoteDao noteStore)
    throws MediaStateException
  {
    logDebug("Constructor starting");
    this.noteStore = noteStore;

    // Determine the count from all notes meta data to get the content for.
    AndroidClientDao dbHelper = this.noteStore.getDatabaseHolder();
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    Cursor cursor = null;
    try {
    final String whereClause = String.format(
      "%s=%d AND %s IS NULL", 
      "status", 
      2,
      "deleted");
    final String[] projection = { "_id", "guid" };
    cursor = SqlQueries.query(((noteStore != null) && noteStore.isDisabled()), 
      db, "notes", projection, whereClause, null, null, null, null);
    guidColumn = cursor.getColumnIndex("guid");
    idColumn = cursor.getColumnIndex("_id");
    // Both columns must exist, because nextGuid and download read them by index.
    if ((guidColumn < 0) || (idColumn < 0)) {
      throw new IllegalStateException(String.format(
        "Require GUID(%d) and ID(%d)",
        guidColumn,
        idColumn));
    }
    LoginInfo login = dbHelper.getLoginInfo();
    // Fails before any row is read if there is no login or its data directory is empty.
    if ((login == null) || TextUtils.isEmpty(login.getDataDir())) {
      throw new IllegalArgumentException("Require data-dir in loginInfo");
    }
    this.dataDir = new File(login.getDataDir());
    logDebug("Constructor: data-dir(%s)",
      dataDir.getPath());
    downloadCount = (cursor == null) ? 0 : cursor.getCount();
    logDebug("Constructor: plan to download %d items",
      downloadCount);
    this.cursor = cursor;
    } catch (Throwable e) {
      // the cursor is kept open for iteration, only closed on failure
      if (cursor != null) {
        cursor.close();
      }
      throw e;
    }
  }

    @Override
    public boolean hasNext()
    {
        // The cursor starts before the first row. With three rows this is true at positions -1, 0
        // and 1, and false once nextGuid reaches the last row, so nextGuid runs exactly three
        // times.
        return (cursor != null) && (cursor.getCount() > 0) &&
             (cursor.isLast() == false) && (cursor.isAfterLast() == false);
    }

    @Override
    public Object next()
    {
        return nextGuid();
    }

    @Override
    public String nextGuid()
    {
        if (cursor == null) {
          throw new IllegalStateException(
            "Cursor is null, no next entity");
        }
        if (cursor.moveToNext() == false) {
          throw new IllegalStateException(
            "Failed Cursor moveToNext");
        }
        // We return the GUID of the note
        return cursor.getString(guidColumn);
    }

    @Override
    public void download(SessionNoteStore sess)
      throws ClientException, IOException, NoSuchAlgorithmException
    {
        // Reads the current row, so nextGuid or next must already have moved the cursor onto a
        // row.
        final String guid = cursor.getString(guidColumn);
        final long id = cursor.getLong(idColumn);
        if (Log.isLoggable("NoteContentDwnldIter", Log.DEBUG))
          Log.d("NoteContentDwnldIter",
            String.format("Downloading note content, id(%d) guid(%s)",
              id, guid));
        noteStore.writeContent(sess, dataDir, guid, id);
    }

    @Override
    public void close()
    {
      if (cursor != null) {
        cursor.close();
        // With the field set to null, hasNext returns false and nextGuid throws.
        cursor = null;
      }
    }

    private static void logDebug(String fmt, Object... args)
    {
      // Setting logLevel above Log.DEBUG turns these messages off.
      if (logLevel <= Log.DEBUG) {
        Log.d("NoteContentDwnldIter", String.format(fmt, args));
      }
    }
}
