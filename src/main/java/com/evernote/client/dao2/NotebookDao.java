/*
 * Reads and writes the notebooks table for both the local editing paths and the sync engine.
 * Lookups by guid, id, name or default flag run a query and turn the first row into a NotebookRow
 * through fillFromCursor, which always closes the cursor. Writes go through toContentValues, the
 * mirror of fillFromCursor, so the two must change together when a column is added. insertLocal
 * gives every new local notebook usn 0 and marks it DIRTY. createIterator and updateIterator hand
 * the matching cursors to the upload iterators, which call back into updateSyncState and
 * updateSyncFields. Notebooks arriving from the server are stored as CLEAN.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.edam.type.Publishing;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.client.dao.ClientException;
import com.evernote.client.dao.KeyedLookup;
import com.evernote.client.sync.engine.ClientEntitySyncData;
import com.evernote.client.sync.engine.CountTask;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Data access for the "notebooks" table. The sync engine's untyped entity callbacks are cast to Notebook
 * here and routed to row reads and writes.
 */
public final class NotebookDao extends AbstractEntityDao implements KeyedLookup
{
  /**
   * logDebug prints only while this is at or below 3 (the value of Log.DEBUG). Raising it silences
   * this class's debug output.
   */
  protected static volatile int logLevel = Log.DEBUG;
  /**
   * Matches any notebook row whose state holds ZOMBIE's value, 2.
   */
  protected static final String zombieWhereClause = "notebooks.state=" + NotebookState.ZOMBIE.getValue();
  /**
   * Expands to notebooks.state=2 AND NOT EXISTS (SELECT 1 FROM notes WHERE
   * notes.notebook_id=notebooks._id). That selects zombie notebooks that no note points at any
   * more.
   */
  protected static final String orphanZombieWhereClause =
    String.format("%s.%s=%d AND NOT EXISTS (SELECT 1 FROM %s WHERE %s.%s=%s.%s)", "notebooks", "state",
      Integer.valueOf(NotebookState.ZOMBIE.getValue()), "notes", "notes", "notebook_id", "notebooks", "_id");

  @Override
  public final String getTypeName()
  {
    return "Notebook";
  }

  @Override
  public final String getKey(Object ce)
  {
    // The key is the notebook name, which the schema's unique name index keeps distinct per row.
    return nameOf((Notebook) ce);
  }

  @Override
  public final int getUsn(Object ce)
  {
    return usnOf((Notebook) ce);
  }

  @Override
  public final String getGuid(Object ce)
  {
    return guidOf((Notebook) ce);
  }

  @Override
  public final int compareKeys(String key1, String key2)
  {
    return countMatches(dbHelper.getSyncDatabase(), "notebooks", "name=?", new String[]{key1}, key2);
  }

  @Override
  public final boolean matchItem(String guid, ClientEntitySyncData syncData)
  {
    logDebug("NotebookDao.queryClientEntitySyncData called on guid(%s)", new Object[]{guid});
    return loadSyncState(dbHelper.getSyncDatabase(), guid, syncData, "notebooks", "Notebook");
  }

  @Override
  public final void setKey(Object ce)
  {
    // Hands the server notebook's name to renameOnConflict for the name column. No row is deleted
    // here.
    deleteByName((Notebook) ce);
  }

  @Override
  public final boolean isExpunged(Object ce) throws SQLException
  {
    // Runs the name-based merge. The result is true only when a local row was linked to the server
    // notebook.
    return attemptSyncMerge((Notebook) ce);
  }

  @Override
  public final void syncCreate2(Object ce) throws SQLException
  {
    syncCreate((Notebook) ce);
  }

  @Override
  public final void syncUpdate(Object ce, String lid) throws SQLException
  {
    // lid is not used. The server copy is written as CLEAN, NORMAL and not offline, and updateRow
    // matches it by id if the row has one, otherwise by guid.
    insertClean((Notebook) ce);
  }

  @Override
  public final void syncConflict(Object ce) throws MediaStateException, ClientException, SQLException, JSONException
  {
    saveServerEntity((Notebook) ce);
  }

  public NotebookDao(AndroidClientDao dbHelper)
  {
    super(dbHelper);
  }

  @Override
  public final boolean validate(String guid)
  {
    boolean z;
    try
    {
      // never taken; lets the catch clause below compile
      if (false) {
        throw (ClientException) null;
      }
      // Marks the notebook ZOMBIE and renames it. An empty guid throws IllegalArgumentException
      // from updateNotebookState, and this catch does not handle it.
      updateNotebookState(dbHelper.getSyncDatabase(), guid, NotebookState.ZOMBIE);
      z = true;
    }
    catch (ClientException unused)
    {
      z = false;
    }
    return z;
  }

  private static int usnOf(Notebook notebook)
  {
    return notebook.getUpdateSequenceNum();
  }

  private static String guidOf(Notebook notebook)
  {
    // guidOf is the only one of these three helpers that accepts null, and it returns null for it.
    return notebook == null ? null : notebook.getGuid();
  }

  private static String nameOf(Notebook notebook)
  {
    return notebook.getName();
  }

  /**
   * Links a server notebook to a local row of the same name that has not been uploaded yet. It
   * returns false when no row has that name, when a different row already holds the server guid,
   * or when the named row already has a non-empty guid. Otherwise it copies the server fields onto
   * the row, keeping the local id, state and offline flag, and commits. Example: a local row named
   * "Work" with no guid, merged with a server "Work" that has a guid G not yet stored locally, is
   * updated in place and the method returns true.
   */
  private boolean attemptSyncMerge(Notebook notebook) throws SQLException
  {
    SQLiteDatabase db = dbHelper.getSyncDatabase();
    db.beginTransaction();
    try {
      NotebookRow notebookRow = findRowByName(db, notebook.getName());
      if (notebookRow == null) {
        Log.w("NotebookDao", "syncAttemptMerge on notebook that doesn't exist, server entity: " + notebook);
        // Returning before setTransactionSuccessful makes endTransaction roll back. Nothing has
        // been written at this point anyway.
        return false;
      }
      NotebookRow notebookRow2 = findByGuid(db, notebook.getGuid());
      if (notebookRow2 != null && notebookRow2.getId() != notebookRow.getId()) {
        Log.i("NotebookDao", "Notebook name conflict but other notebook with guid exists");
        return false;
      } else if (notebookRow.isSetGuid() && notebookRow.getGuid().length() > 0) {
        return false;
      } else {
        // Keeping the local id makes updateRow match on _id, so the existing row is overwritten
        // and no new row is inserted.
        updateRow(db, new NotebookRow(notebook, notebookRow.getId(), DirtyState.CLEAN, notebookRow.getState(), notebookRow.isOffline()));
        db.setTransactionSuccessful();
        return true;
      }
    } finally {
      db.endTransaction();
    }
  }

  private void deleteByName(Notebook notebook)
  {
    renameOnConflict("notebooks", "name", notebook.getName());
  }

  public final NotebookRow findByGuid(SQLiteDatabase db, String notebookGuid)
  {
    // A null guid returns null without running a query.
    return notebookGuid != null ? readFirstRow(queryCursor(db, "notebooks", null, "guid=?", new String[]{notebookGuid}, null)) : null;
  }

  public final NotebookRow findById(long notebookId) throws MediaStateException
  {
    return findRowById(dbHelper.getWritableDatabase(), notebookId);
  }

  private NotebookRow findRowById(SQLiteDatabase db, long notebookId)
  {
    // The id is bound as its decimal string, for example 42 becomes "42".
    return readFirstRow(queryCursor(db, "notebooks", null, "_id=?", new String[]{Long.toString(notebookId)}, null));
  }

  public final NotebookRow findByName(String name) throws MediaStateException
  {
    return findRowByName(dbHelper.getWritableDatabase(), name);
  }

  private NotebookRow findRowByName(SQLiteDatabase db, String name)
  {
    // As with guid lookup, a null name skips the query and returns null.
    return name != null ? readFirstRow(queryCursor(db, "notebooks", null, "name=?", new String[]{name}, null)) : null;
  }

  /**
   * Returns only the first row, or null when the cursor is null or empty. The cursor is closed in
   * every case, so callers must not reuse it.
   */
  private NotebookRow readFirstRow(Cursor cursor)
  {
    try {
      if (cursor != null && cursor.moveToFirst()) {
        NotebookRow notebookRow = new NotebookRow();
        fillFromCursor(notebookRow, cursor);
        return notebookRow;
      }
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * On success it returns an open cursor positioned on the single row whose default_notebook is
   * not 0, and the caller must close it. Zero such rows gives ClientException "move-to-first". Two
   * or more rows gives IllegalStateException.
   */
  private Cursor queryDefaultNotebook(SQLiteDatabase db, String[] projections) throws ClientException
  {
    Cursor cursor = queryCursor(db, "notebooks", projections, "default_notebook<>?", new String[]{"0"}, null);
    try {
      if (cursor == null) {
        throw new ClientException("Notebook.default", "null cursor");
      } else if (cursor.getCount() <= 1) {
        if (cursor.moveToFirst()) {
          return cursor;
        }
        throw new ClientException("Notebook.default", "move-to-first");
      } else {
        throw new IllegalStateException(">1 default notebook? See " + cursor.getCount());
      }
    } catch (Exception e) {
      if (cursor != null) {
        cursor.close();
      }
      throw e;
    }
  }

  protected final long readDefaultNotebookId(SQLiteDatabase db) throws ClientException
  {
    Cursor cursor = queryDefaultNotebook(db, new String[]{"_id"});
    try {
      // The row is already positioned by queryDefaultNotebook, so no move is needed before
      // reading.
      return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public final NotebookRow load(String guid) throws MediaStateException
  {
    return findByGuid(dbHelper.getWritableDatabase(), guid);
  }

  public final long getDefaultNotebookId() throws MediaStateException, ClientException
  {
    return readDefaultNotebookId(dbHelper.getWritableDatabase());
  }

  public final long getIdByName(String linkedNotebookGuid) throws MediaStateException
  {
    // The argument is resolved through the guid column.
    return getIdByGuid(dbHelper.getWritableDatabase(), "notebooks", linkedNotebookGuid);
  }

  public final long getIdByGuid(SQLiteDatabase db, String linkedNotebookGuid)
  {
    return getIdByGuid(db, "notebooks", linkedNotebookGuid);
  }

  public final String getGuidById(long transactionId) throws MediaStateException
  {
    return getGuidById(dbHelper.getWritableDatabase(), "notebooks", transactionId);
  }

  public final String getFieldById(SQLiteDatabase db, long notebookId)
  {
    return getGuidById(db, "notebooks", notebookId);
  }

  public final Cursor queryAll() throws MediaStateException
  {
    return queryAll(dbHelper.getWritableDatabase(), "notebooks");
  }

  public final List listAll() throws MediaStateException
  {
    dbHelper.getWritableDatabase();
    return readAll();
  }

  /**
   * Returns null, not an empty list, when the table has no rows. Callers must check for null.
   */
  private List readAll() throws MediaStateException
  {
    Cursor cursor = null;
    List list = null;
    try {
      cursor = queryAll();
      if (cursor != null && cursor.moveToFirst()) {
        list = new ArrayList();
        do {
          NotebookRow notebookRow = new NotebookRow();
          fillFromCursor(notebookRow, cursor);
          list.add(notebookRow);
        } while (cursor.moveToNext());
      }
      return list;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Reads the row the cursor is currently on. It does not move or close the cursor.
   */
  public final NotebookRow readRow(Cursor cursor)
  {
    NotebookRow notebookRow = new NotebookRow();
    fillFromCursor(notebookRow, cursor);
    return notebookRow;
  }

  /**
   * Called by the upload iterators after the server call with the USN the server returned. The
   * update iterator passes null for guid.
   */
  public final void updateSyncFields(SQLiteDatabase db, long rowId, int usn, String guid) throws ClientException {
    updateAfterServerUpload(db, "notebooks", rowId, usn, guid);
  }

  protected final void updateSyncState(SQLiteDatabase db, long rowId, DirtyState state) throws ClientException {
    updateDirtyById(db, "notebooks", rowId, state);
  }

  /**
   * Inserts a placeholder for a notebook known only by its guid: FORWARD_REF, CLEAN, no name, not
   * offline. Its usn of -1 keeps it out of both createIterator (usn=0) and updateIterator (usn>0).
   * SQLiteDatabase.insert reports failure as -1, which becomes an SQLException here.
   */
  public static long createForwardReference(SQLiteDatabase db, String notebookGuid) throws SQLException {
    ContentValues values = new ContentValues();
    values.put("state", Integer.valueOf(NotebookState.FORWARD_REF.getValue()));
    values.put("dirty", Integer.valueOf(DirtyState.CLEAN.getValue()));
    values.put("guid", notebookGuid);
    values.put("usn", -1);
    values.put("offline", false);
    long id = db.insert("notebooks", null, values);
    if (id >= 0) {
      return id;
    }
    throw new SQLException("Failed create of forward reference: " + values);
  }

  private long insertNew(SQLiteDatabase db, NotebookRow row) {
    ContentValues values = toContentValues(row);
    logDebug("Creating notebook(%s) values(%s)", row.toString(), values.toString());
    // insertOrThrow throws on a failure such as a duplicate name or guid, instead of returning -1.
    return db.insertOrThrow("notebooks", null, values);
  }

  public final void createNotebook(NotebookRow notebook) throws MediaStateException
  {
    insertLocal(dbHelper.getWritableDatabase(), notebook);
  }

  /**
   * Changes the caller's row: it becomes DIRTY and NORMAL with usn 0, so createIterator will pick
   * it up, and it receives the new _id.
   */
  private void insertLocal(SQLiteDatabase db, NotebookRow notebook)
  {
    notebook.setDirty(DirtyState.DIRTY);
    notebook.setState(NotebookState.NORMAL);
    notebook.setUpdateSequenceNum(0);
    notebook.setId(insertNew(db, notebook));
  }

  @Override
  public final CountTask expungeIterator()
  {
    return null;
  }

  @Override
  public final MeasureTask updateIterator() throws MediaStateException
  {
    logDebug("NotebookDao.queryUploadUpdateIterator called", new Object[0]);
    // Selects rows already on the server (usn>0) that were edited locally and are neither zombies
    // nor forward references.
    String selection = "usn>0 AND dirty=" + DirtyState.DIRTY.getValue() + " AND state=" + NotebookState.NORMAL.getValue();
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    Cursor cursor = null;
    // The cursor is owned by the iterator once it is built. It is closed here only if the query or
    // the constructor throws.
    try {
      cursor = queryCursor(db, "notebooks", null, selection, null, null);
      return new UpdateNotebookIterator(cursor, this);
    } catch (Throwable e) {
      if (cursor != null) {
        cursor.close();
      }
      throw e;
    }
  }

  @Override
  public final FetchTask createIterator() throws MediaStateException
  {
    logDebug("NotebookDao.queryUploadCreateIterator called", new Object[0]);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    Cursor cursor = null;
    try {
      // Only rows created by insertLocal have usn 0. Forward references carry -1 and are never
      // uploaded as creates.
      cursor = queryCursor(db, "notebooks", null, "usn=0", null, null);
      return new CreateNotebookIterator(cursor, this);
    } catch (Throwable e) {
      if (cursor != null) {
        cursor.close();
      }
      throw e;
    }
  }

  /**
   * Matches by _id when the row has one, otherwise by guid. Exactly one row must change: 0 rows
   * throws SQLException and more than 1 throws IllegalStateException. Either way the whole
   * transaction rolls back, including any clearing of the default flag.
   */
  private void updateRow(SQLiteDatabase db, NotebookRow notebook) throws SQLException
  {
    String where;
    String[] whereArgs;
    if (notebook.hasId()) {
      where = "_id=?";
      whereArgs = new String[]{Long.toString(notebook.getId())};
    } else if (notebook.isSetGuid()) {
      where = "guid=?";
      whereArgs = new String[]{notebook.getGuid()};
    } else {
      throw new IllegalArgumentException("Neither ID nor GUID for update");
    }
    db.beginTransaction();
    try {
      // Only one default notebook may exist. When NoteSortOrder() and o() both hold (the pair toContentValues
      // uses for default_notebook), the flag is first cleared on every row in the same
      // transaction.
      if (notebook.isSetDefaultNotebook() && notebook.isDefaultNotebook()) {
        ContentValues other = new ContentValues();
        other.put("default_notebook", 0);
        db.update("notebooks", other, "default_notebook=?", new String[]{"1"});
      }
      ContentValues values = toContentValues(notebook);
      logDebug("Updating notebook(%s) values(%s)", notebook.toString(), values.toString());
      int nrows = db.update("notebooks", values, where, whereArgs);
      if (nrows <= 0) {
        throw new SQLException("Failed update of notebook: " + notebook.toString());
      } else if (nrows > 1) {
        throw new IllegalStateException("Multiple rows updated, notebook: " + notebook);
      } else {
        db.setTransactionSuccessful();
      }
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Inserts a notebook that came from the server as CLEAN, NORMAL and not offline. A clash with
   * the unique name or guid index makes insert return -1, which is thrown as SQLException.
   */
  private void syncCreate(Notebook notebook) throws SQLException
  {
    ContentValues contentValues = toContentValues(notebook);
    contentValues.put("dirty", Integer.valueOf(DirtyState.CLEAN.getValue()));
    contentValues.put("offline", 0);
    contentValues.put("state", Integer.valueOf(NotebookState.NORMAL.getValue()));
    logDebug("NotebookDao.syncCreate called on nb(%s), using values(%s)", notebook, contentValues);
    SQLiteDatabase sd = dbHelper.getSyncDatabase();
    if (sd.insert("notebooks", null, contentValues) < 0) {
      Log.e("NotebookDao", "Failed sync-create of notebook: " + contentValues);
      throw new SQLException("Failed sync-create of notebook: " + notebook.toString());
    }
  }

  public final void updateNotebook(NotebookRow notebook) throws MediaStateException, SQLException
  {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Marking the row DIRTY lets updateIterator send the edit, but only when the row has usn>0 and
    // state NORMAL.
    notebook.setDirty(DirtyState.DIRTY);
    logDebug("NotebookDao.updateNotebook called id(%s)", Long.valueOf(notebook.getId()), notebook.getGuid());
    updateRow(db, notebook);
  }

  private void insertClean(Notebook notebook) throws SQLException {
    NotebookRow notebookRow = new NotebookRow(notebook, DirtyState.CLEAN, NotebookState.NORMAL, false);
    updateRow(dbHelper.getSyncDatabase(), notebookRow);
  }

  private void saveServerEntity(Notebook notebook) throws MediaStateException, ClientException, SQLException, JSONException
  {
    resolveSyncConflict(notebook, "notebooks");
  }

  private static int updateStateByGuid(SQLiteDatabase db, String whereClause, String[] whereArgs, NotebookState state)
  {
    ContentValues values = new ContentValues();
    values.put("state", Integer.valueOf(state.getValue()));
    return db.update("notebooks", values, whereClause, whereArgs);
  }

  private static int renameByGuid(SQLiteDatabase db, String whereClause, String[] whereArgs, String name)
  {
    ContentValues values = new ContentValues();
    values.put("name", name);
    return db.update("notebooks", values, whereClause, whereArgs);
  }

  /**
   * Sets the state of every row with this guid in one transaction. For ZOMBIE it also renames the
   * row, for example guid "abc" becomes "DELETED\nabc". This frees the original name under the
   * unique name index, and because guids are unique, zombie names cannot collide with each other.
   * The number of updated rows is not checked.
   */
  private static void updateNotebookState(SQLiteDatabase db, String notebookGuid, NotebookState state)
  {
    if (TextUtils.isEmpty(notebookGuid)) {
      throw new IllegalArgumentException("GUID is empty in updateNotebookState");
    } else if (state != null) {
      String[] whereArgs = {notebookGuid};
      db.beginTransaction();
      try {
        updateStateByGuid(db, "guid=?", whereArgs, state);
        if (state == NotebookState.ZOMBIE) {
          String newName = "DELETED\n" + notebookGuid;
          renameByGuid(db, "guid=?", whereArgs, newName);
          Log.d("NotebookDao", String.format("Name of notebook(%s) was updated to (%s)", notebookGuid, newName));
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } else {
      throw new IllegalArgumentException("State is null in updateNotebookState");
    }
  }

  /**
   * Copies only the columns that are present and non-null, so a cursor with a narrow projection
   * fills the notebook only in part. A negative result from getPositiveInt leaves usn unset.
   */
  protected final void fillFromCursor(Notebook notebook, Cursor cursor)
  {
    String guid = getStringOrNull(cursor, "guid");
    if (guid != null) {
      notebook.setGuid(guid);
    }
    String name = getStringOrNull(cursor, "name");
    if (name != null) {
      notebook.setName(name);
    }
    int usn = getPositiveInt(cursor, "usn");
    if (usn >= 0) {
      notebook.setUpdateSequenceNum(usn);
    }
    int pos2 = getColumnIndexIfPresent(cursor, "default_notebook");
    if (pos2 >= 0) {
      notebook.setDefaultNotebook(cursor.getInt(pos2) != 0);
    }
    String stack = getStringOrNull(cursor, "stack");
    if (stack != null) {
      notebook.setStack(stack);
    }
    // Publishing columns are read only under the same access-level test that NotebookTableSchema
    // uses when it adds them.
    if (dbHelper.getOptions().getAccessLevel() != AccessLevel.NO_ACCESS) {
      int pos3 = getColumnIndexIfPresent(cursor, "published");
      if (pos3 >= 0) {
        notebook.setPublished(cursor.getInt(pos3) != 0);
      }
      String publishedUri = getStringOrNull(cursor, "published_uri");
      String desc = getStringOrNull(cursor, "published_description");
      int pos4 = getColumnIndexIfPresent(cursor, "publishing_order");
      int pos5 = getColumnIndexIfPresent(cursor, "publishing_ascending");
      // A Publishing object is attached only when at least one of its four columns is present.
      if (publishedUri != null || desc != null || pos4 >= 0 || pos5 >= 0) {
        Publishing pub = new Publishing();
        if (publishedUri != null) {
          pub.setUri(publishedUri);
        }
        if (desc != null) {
          pub.setPublicDescription(desc);
        }
        if (pos4 >= 0) {
          pub.setOrder(NoteSortOrder.findByValue(cursor.getInt(pos4)));
        }
        if (pos5 >= 0) {
          pub.setAscending(cursor.getInt(pos5) != 0);
        }
        notebook.setPublishing(pub);
      }
    }
    // Id, dirty, offline and state exist only on NotebookRow, so a plain server Notebook never
    // receives them.
    if (notebook instanceof NotebookRow) {
      NotebookRow row = (NotebookRow) notebook;
      int pos6 = getColumnIndexIfPresent(cursor, "_id");
      if (pos6 >= 0) {
        row.setId(cursor.getLong(pos6));
      }
      int pos7 = getColumnIndexIfPresent(cursor, "dirty");
      if (pos7 >= 0) {
        row.setDirty(DirtyState.fromValue(cursor.getInt(pos7)));
      }
      int pos8 = getColumnIndexIfPresent(cursor, "offline");
      if (pos8 >= 0) {
        row.setOffline(cursor.getInt(pos8) != 0);
      }
      int pos9 = getColumnIndexIfPresent(cursor, "state");
      if (pos9 >= 0) {
        row.setState(NotebookState.fromValue(cursor.getInt(pos9)));
      }
    }
  }

  /**
   * This is the write-side mirror of fillFromCursor and uses the same column names and the same
   * access-level test.
   */
  private ContentValues toContentValues(Notebook notebook) {
    ContentValues values = new ContentValues();
    putStringOrNull(values, notebook.isSetGuid(), "guid", notebook.getGuid());
    putRequiredString(values, notebook.isSetName(), "name", notebook.getName());
    putRequiredInt(values, notebook.isSetUpdateSequenceNum(), "usn", notebook.getUpdateSequenceNum());
    putBooleanOrNull(values, notebook.isSetDefaultNotebook(), "default_notebook", notebook.isDefaultNotebook());
    putStringOrNull(values, notebook.isSetStack(), "stack", notebook.getStack());
    if (dbHelper.getOptions().getAccessLevel() != AccessLevel.NO_ACCESS) {
      putBooleanOrNull(values, notebook.isSetPublished(), "published", notebook.isPublished());
      if (notebook.isSetPublishing()) {
        Publishing pub = notebook.getPublishing();
        putStringOrNull(values, pub.isSetUri(), "published_uri", pub.getUri());
        putStringOrNull(values, pub.isSetPublicDescription(), "published_description", pub.getPublicDescription());
        // The sort order is stored by its integer value, for example 2 becomes 2.0. The 0.0 is
        // passed only when the order is unset, together with a false flag.
        putDoubleOrNull(values, pub.isSetOrder(), "publishing_order", pub.isSetOrder() ? (double) pub.getOrder().getValue() : 0.0);
        putBooleanOrNull(values, pub.isSetAscending(), "publishing_ascending", pub.isAscending());
      }
    }
    // Row-only columns are written only for a NotebookRow, so a server Notebook written through
    // syncCreate gets them from explicit puts.
    if (notebook instanceof NotebookRow) {
      NotebookRow row = (NotebookRow) notebook;
      putRequiredInt(values, row.hasDirty(), "dirty", row.getDirty().getValue());
      putBooleanOrNull(values, row.hasOffline(), "offline", row.isOffline());
      putRequiredInt(values, row.hasState(), "state", row.getState().getValue());
    }
    return values;
  }

  /**
   * Zombie notebooks that notes still reference are kept. Only orphaned ones are removed.
   */
  public static void deleteZombies(SQLiteDatabase db)
  {
    int nrows = db.delete("notebooks", orphanZombieWhereClause, null);
    logDebug("Deleted %d zombie notebooks", Integer.valueOf(nrows));
  }

  private static void logDebug(String format, Object... args)
  {
    if (logLevel <= 3) {
      Log.d("NotebookDao", String.format(format, args));
    }
  }
}
