package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;

import org.json.JSONException;

import com.evernote.edam.type.Data;
import com.evernote.client.dao.ClientException;
import com.evernote.client.dao.Dao;
import com.evernote.client.sync.engine.ClientEntitySyncData;

/*
 * Common base class for android entity daos which need a database and backing object.
 */

public abstract class AbstractEntityDao extends Dao {

  /**
   * The logDebug and logInfo helpers emit only when logLevel is at or below their level. The field
   * is volatile so a change made on any thread is seen by the next log call.
   */
  protected static volatile int logLevel = Log.DEBUG;

  private static final String TAG = "AndroidEntityDao";

  /**
   * These arrays are shared by every DAO instance, so callers must not modify their contents.
   */
  protected static final String[] idProjection = { BaseColumns._ID };
  protected static final String[] dirtyProjection = { "dirty" };

  protected final AndroidClientDao dbHelper;
  protected final boolean strictMode;
  
  /**
   * Volatile so that disable() on one thread is seen by queries on other threads. queryCursor
   * passes this flag on every lookup.
   */
  protected volatile boolean disabled = false;

  protected AbstractEntityDao(AndroidClientDao dbHelper) {
    this(dbHelper, (byte) 0);
  }

  private AbstractEntityDao(AndroidClientDao dbHelper, byte unused) {
    this.dbHelper = dbHelper;
    this.strictMode = false;
  }

  /**
   * Set from the DaoConfig sync flags by AndroidClientDao.
   */
  protected volatile boolean syncEnabled = false;

  public final void enableSync() {
    syncEnabled = true;
  }

  public final void disable() {
    disabled = true;
  }

  public final boolean isDisabled() {
    return disabled;
  }

  public final SQLiteDatabase getReadableDatabase() throws MediaStateException {
    return dbHelper.getReadableDatabase();
  }

  public final SQLiteDatabase getWritableDatabase() throws MediaStateException {
    return dbHelper.getWritableDatabase();
  }

  /**
   * Throws if the cursor has no _id column. The cursor must already be positioned on a row.
   */
  public static long getIdFromCursor(Cursor cursor) {
    return cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
  }

  /**
   * Requires a "dirty" column. Any value other than CLEAN, including CLEANING, counts as not
   * clean.
   */
  protected static boolean isClean(Cursor cursor) {
    return DirtyState.CLEAN.getValue() == cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
  }

  protected static boolean isCleanAt(Cursor cursor, int index) {
    return DirtyState.CLEAN.getValue() == cursor.getInt(index);
  }

  protected final Cursor queryAll(SQLiteDatabase db, String tableName) {
    return queryCursor(db, tableName, null, null, null, null);
  }

  /**
   * Returns -1 for a null cursor or no matching row. If several rows match, the first row's id is
   * returned.
   */
  protected final long getIdByGuid(SQLiteDatabase db, String tableName, String guid) {
    Cursor c = null;
    long id = -1;
    try {
      c = queryCursor(db, tableName, idProjection, "guid=?",
        new String[] { guid }, null);
      if (c == null) {
        return -1;
      } else if (!c.moveToFirst()) {
        return -1;
      } else {
        id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return id;
  }

  /**
   * Only the first matching row is read. Returns -1 when nothing matches, or when that row's guid
   * equals excludeGuid ignoring case. A null excludeGuid turns off the exclusion.
   */
  protected final int countMatches(SQLiteDatabase db, String tableName, String selection, String[] selectionArgs,
    String excludeGuid) {
    Cursor c = null;
    int usn = -1;
    try {
      c = queryCursor(db, tableName, new String[] { "usn", "guid" },
        selection, selectionArgs, null);
      if (c == null) {
        return -1;
      }
      if (!c.moveToFirst()) {
        return -1;
      }

      String valGuid = c.getString(c.getColumnIndexOrThrow("guid"));
      if (excludeGuid != null && valGuid != null && valGuid.equalsIgnoreCase(excludeGuid)) {
        return -1;
      }

      usn = c.getInt(c.getColumnIndexOrThrow("usn"));
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return usn;
  }

  /**
   * Returns null both when no row has this id and when the row's guid column is NULL.
   */
  protected final String getGuidById(SQLiteDatabase db, String tableName, long id) {
    String guid = null;

    Cursor c = null;
    try {
      c = queryCursor(db, tableName, new String[] { "guid" },
        BaseColumns._ID + "=?", new String[] { Long.toString(id) }, null);
      if (c == null) {
        return null;
      }
      if (!c.moveToFirst()) {
        return null;
      }
      guid = c.getString(c.getColumnIndexOrThrow("guid"));
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return guid;
  }

  /**
   * A missing row is an error, not a default. The message holds the where clause and the first
   * argument, or "NA" when there are no arguments.
   */
  private DirtyState getDirtyState(SQLiteDatabase db, String table, String whereClause, String[] selectionArgs)
    throws ClientException {
    Cursor c = null;
    try {
      c = queryCursor(db, table, dirtyProjection, whereClause, selectionArgs, null);
      if (c == null || !c.moveToFirst()) {
        String arg0 = whereClause + ", " + ((selectionArgs != null && selectionArgs.length > 0) ? selectionArgs[0] : "NA");
        throw new ClientException(getTypeName(), arg0);
      }

      int state = c.getInt(c.getColumnIndexOrThrow("dirty"));
      return DirtyState.fromValue(state);
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Throws when no row has this id, so marking a missing row never succeeds silently.
   */
  protected final void updateDirtyById(SQLiteDatabase db, String table, long id, DirtyState state)
    throws ClientException {
    ContentValues values = new ContentValues();
    values.put("dirty", state.getValue());

    final String whereClause = BaseColumns._ID + "=?";
    String[] args = new String[] { Long.toString(id) };
    int count = db.update(table, values, whereClause, args);
    if (count == 0) {
      throw new ClientException(getTypeName() + ".id", args[0]);
    }
  }

  /**
   * A null or empty guid fails with IllegalArgumentException before any query runs. A guid that
   * matches no row fails with ClientException.
   */
  private void updateDirtyByGuid(SQLiteDatabase db, String table, String guid, DirtyState state)
    throws ClientException {
    if (TextUtils.isEmpty(guid)) {
      String log = "guid is empty in updateDirty() - " + table;
      Log.w(TAG, log);
      throw new IllegalArgumentException(log);
    }

    logDebug("updateDirty: table(%s) guid(%s) state(%s)", table, guid, state);

    ContentValues values = new ContentValues();
    values.put("dirty", state.getValue());

    final String whereClause = "guid=?";
    String[] args = new String[] { guid };
    
    int count = db.update(table, values, whereClause, args);
    if (count == 0) {
      Log.i(TAG, "updateDirty: no such row, table " + table + ", guid " + guid);
      throw new ClientException(getTypeName() + ".guid", guid);
    }
  }

  /**
   * Stores the usn and guid after an upload to the server and marks the row clean if it was cleaning.
   */
  final void updateAfterServerUpload(SQLiteDatabase db, String table, long id, int usn, String newGuid)
    throws ClientException {
    updateAfterServerUpload(db, table, id, usn, newGuid, null);
  }

  /**
   * Stores the usn and guid after an upload to the server and marks the row clean if it was cleaning.
   */
  final void updateAfterServerUpload(SQLiteDatabase db, String table, long id, int usn, String newGuid,
    ContentValues values) throws ClientException {
    // Caller-supplied values are changed in place: usn, and possibly guid and dirty, are added to
    // them.
    logDebug("updateAfterServerUpload: table(%s) id(%d) usn(%d) guid(%s)", table, id, usn, newGuid);

    if (values == null) {
      values = new ContentValues();
    }

    values.put("usn", usn);
    // A null newGuid keeps the stored guid.
    if (newGuid != null) {
      values.put("guid", newGuid);
    }

    final String whereClause = BaseColumns._ID + "=?";
    String[] args = new String[] { Long.toString(id) };

    // The dirty-state read and the update share one transaction, so the state checked is the state
    // that gets written. Only CLEANING becomes CLEAN; any other state, such as DIRTY, is kept.
    db.beginTransaction();
    try {
      DirtyState dst = getDirtyState(db, table, whereClause, args);
      if (dst == DirtyState.CLEANING) {
        logDebug("updateAfterServerUpload: table(%s) id(%d), marking clean from cleaning", table, id);
        values.put("dirty", DirtyState.CLEAN.getValue());
      } else {
        logDebug("updateAfterServerUpload: table(%s) id(%d), not cleaning, leaving state", table, id);
      }

      logDebug("updateAfterServerUpload: db.update: table(%s) values(%s)", table, values);
      int count = db.update(table, values, whereClause, args);
      // Throwing before setTransactionSuccessful rolls the transaction back. getDirtyState has
      // already thrown if the row was missing.
      if (count == 0) {
        logInfo("updateAfterServerUpload: no such entity: %s.id", getTypeName());
        throw new ClientException(getTypeName() + ".id", Long.toString(id));
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    
  }

  /**
   * Marks the entity clean after a sync conflict and then overwrites it with the given entity.
   */
  public final void resolveSyncConflict(Object t, String table)
    throws MediaStateException, ClientException, SQLException, JSONException {
    // A null entity is rejected only after this log call has formatted it.
    logDebug("syncConflict entity(%s)", t);

    if (t == null) {
      throw new IllegalArgumentException(getTypeName() + " is null in syncConflict");
    }

    SQLiteDatabase db = dbHelper.getSyncDatabase();
    db.beginTransaction();
    try {
      // A failure to mark the row clean, including an empty guid, is only logged. syncUpdate still
      // runs inside the same transaction.
      try {
        logDebug("syncConflict making %s clean(%s)", getTypeName(), getGuid(t));
        updateDirtyByGuid(db, table, getGuid(t), DirtyState.CLEAN);
      } catch (Exception ex) {
        Log.w(TAG,
          String.format("During sync conflict on %s, marking it clean: %s\n%s", getTypeName(), ex.toString(),
            Log.getStackTraceString(ex)));
      }
      logDebug("syncConflict calling syncUpdate to overwrite %s(%s)", getTypeName(), getGuid(t));
      syncUpdate(t, null);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

  }

  /**
   * Attempts to rename a row after a sync conflict occurs and then marks the row as dirty
   */
  protected final void renameOnConflict(final String TABLE, final String NAME_COLUMN, String originalName) {
    ensureUniqueValue(TABLE, NAME_COLUMN, 100, originalName, null);
  }

  /**
   * Attempts to rename a row after a sync conflict occurs and then marks the row as dirty
   */
  protected final void ensureUniqueValue(final String TABLE, final String NAME_COLUMN, final int MAX_CHARS,
    String originalName, String whereClause) {
    // names are always cut to 97 characters so that the suffix fits into 100
    String baseName = originalName;
    // Example: a 120-character name is cut to 97 characters, so "name(1)" is exactly 100
    // characters long.
    if (originalName.length() + 3 > 100) {
      baseName = originalName.substring(0, 97); // leave room for suffix
    }
    // The default selection matches on the name column. A custom whereClause must take exactly one
    // argument, because both the lookup and the update bind a single value.
    if (whereClause == null) {
      whereClause = NAME_COLUMN + "=?";
    }

    String newName = null;
    SQLiteDatabase db = dbHelper.getSyncDatabase();
    db.beginTransaction();
    try {
      Cursor cur;
      // Tries the suffixes (1) through (9), and the first name with no matching row wins. newName
      // is reset to null for each taken name, so it is still null if all nine are taken.
      for (int i = 1; i < 10; i++) {
        newName = String.format("%s(%d)", baseName, i);
        cur = queryCursor(db, TABLE, idProjection, whereClause, new String[] { newName }, null);
        try {
          if (cur.moveToFirst()) {
            newName = null;
          } else {
            break;
          }
        } finally {
          if (cur != null) {
            cur.close();
          }
        }
      }

      if (newName == null) {
        String log = String.format("Unable to rename (%s) using DAO %s", originalName, this.getClass().getName());
        Log.w(TAG, log);
        throw new IllegalStateException(log);
      }

      ContentValues values = new ContentValues();
      values.put(NAME_COLUMN, newName);
      values.put("dirty", DirtyState.DIRTY.getValue());

      // The update selects rows by originalName and must change exactly one row. Any other count
      // throws, and the whole rename is rolled back.
      int updated = db.update(TABLE, values, whereClause, new String[] { originalName });

      if (updated != 1) {
        String log = "Error during rename conflict, expected to rename 1 row but updated " + updated;
        Log.e(TAG, log);
        throw new IllegalStateException(log);
      }

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Every query carries the disabled flag. Grouping and having are always null.
   */
  protected final Cursor queryCursor(SQLiteDatabase db, String tableName, String[] projection, String selection,
    String[] selectionArgs, String sortBy) {
    return SqlQueries.query(disabled, db, tableName, projection, selection, selectionArgs, null, null, sortBy);
  }

  /**
   * Returns false and leaves entity untouched when no row has this guid. Otherwise it stores the
   * usn and whether the row is not clean.
   */
  protected final boolean loadSyncState(SQLiteDatabase db, String guid, ClientEntitySyncData entity,
    String tableName, String desc) {

    Cursor c = null;
    final String[] projection = new String[] { "usn", "dirty" };
    final String whereClause = "guid=?";
    final String[] selectionArgs = new String[] { guid };

    logDebug("queryClientEntitySyncDataHelper: desc(%s) table(%s) guid(%s)", desc, tableName, guid);

    try {
      c = queryCursor(db, tableName, projection, whereClause, selectionArgs, null);
      if (c == null || !c.moveToFirst()) {
        logDebug("no such entity with guid(%s)", guid);
        return false;
      }
      final int usn = c.getInt(c.getColumnIndexOrThrow("usn"));
      final boolean dirty = !isClean(c);

      entity.setSyncState(usn, dirty);

    } finally {
      if (c != null) {
        c.close();
      }
    }

    return true;
  }

  /**
   * Gets a column index value if it exists and is non-null from a cursor. If it doesn't exist return -1.
   */
  protected static int getColumnIndexIfPresent(Cursor cur, String columnName) {
    // Returns -1 both for a missing column and for SQL NULL, so callers cannot tell the two apart.
    int columnIndex = cur.getColumnIndex(columnName);
    if (columnIndex < 0 || cur.isNull(columnIndex)) {
      return -1;
    }

    return columnIndex;
  }

  /**
   * Returns a string value from the column specified or null if the column is empty or doesn't exist.
   */
  protected static String getStringOrNull(Cursor cur, String columnName) {
    // An empty string is returned as null, the same as SQL NULL.
    String s = null;
    int columnIndex = cur.getColumnIndex(columnName);
    if (columnIndex >= 0 && !cur.isNull(columnIndex)) {
      s = cur.getString(columnIndex);
      if (TextUtils.isEmpty(s)) {
        s = null;
      }
    }
    return s;
  }

  /**
   * Returns an int value if it exists in the column specified and is not null and is greater than zero, otherwise
   * return -1.
   */
  protected static int getPositiveInt(Cursor cur, String columnName) {
    // Zero and negative values are also reported as -1, the same as a missing column or NULL.
    int columnIndex = cur.getColumnIndex(columnName);
    if (columnIndex >= 0 && !cur.isNull(columnIndex)) {
      int value = cur.getInt(columnIndex);
      if (value > 0) {
        return value;
      }
    }
    return -1;
  }

  /**
   * Returns a long value if it exists in the column specified and is not null and is greater than zero, otherwise
   * return -1.
   */
  protected static long getPositiveLong(Cursor cur, String columnName) {
    int columnIndex = cur.getColumnIndex(columnName);
    if (columnIndex >= 0 && !cur.isNull(columnIndex)) {
      long value = cur.getLong(columnIndex);
      if (value > 0) {
        return value;
      }
    }
    return -1;
  }

  /**
   * Puts a string value into ContentValues, or null if the value isn't set or the string is empty.
   */
  protected static void putStringOrNull(ContentValues cv, boolean hasValue, String columnName, String value) {
    // An empty string is stored as NULL, which matches how getStringOrNull reads it back.
    if (!hasValue || TextUtils.isEmpty(value)) {
      cv.putNull(columnName);
    } else {
      cv.put(columnName, value);
    }
  }

  /**
   * Puts a blob value into ContentValues, or null if the value isn't set or the blob is empty.
   */
  protected static void putBlobOrNull(ContentValues cv, boolean hasValue, String columnName, byte[] value) {
    // A zero-length array is stored as NULL.
    if (!hasValue || value == null || value.length <= 0) {
      cv.putNull(columnName);
    } else {
      cv.put(columnName, value);
    }
  }

  /**
   * Puts a double value into ContentValues, or null if the value isn't set.
   */
  protected static void putDoubleOrNull(ContentValues cv, boolean hasValue, String columnName, double value) {
    if (!hasValue) {
      cv.putNull(columnName);
    } else {
      cv.put(columnName, value);
    }
  }

  /**
   * Puts a boolean value into ContentValues, or null if the value isn't set.
   */
  protected static void putBooleanOrNull(ContentValues cv, boolean hasValue, String columnName, boolean value) {
    if (!hasValue) {
      cv.putNull(columnName);
    } else {
      // Stored as the integer 1 or 0.
      cv.put(columnName, value ? 1 : 0);
    }
  }

  /**
   * Puts a short value into ContentValues, or null if the value isn't set.
   */
  protected static void putShortOrNull(ContentValues cv, boolean hasValue, String columnName, short value) {
    if (!hasValue) {
      cv.putNull(columnName);
    } else {
      cv.put(columnName, value);
    }
  }

  /**
   * Puts a required String field, throws exception if missing.
   */
  protected static void putRequiredString(ContentValues cv, boolean hasValue, String columnName, String value) {
    // An empty string counts as missing.
    if (!hasValue || TextUtils.isEmpty(value)) {
      throw new IllegalArgumentException("Required: " + columnName);
    }
    cv.put(columnName, value);
  }

  /**
   * Puts a required int field, throws exception if missing.
   */
  protected static void putRequiredInt(ContentValues cv, boolean hasValue, String columnName, int value) {
    if (!hasValue) {
      throw new IllegalArgumentException("Required: " + columnName);
    }
    cv.put(columnName, value);
  }

  /**
   * Puts a required long field, throws exception if missing.
   */
  protected static void putRequiredLong(ContentValues cv, boolean hasValue, String columnName, long value) {
    if (!hasValue) {
      throw new IllegalArgumentException("Required: " + columnName);
    }
    cv.put(columnName, value);
  }

  /**
   * Puts a required byte field, throws exception if missing.
   */
  protected static void putRequiredBlob(ContentValues cv, boolean hasValue, String columnName, byte[] value) {
    // Unlike putBlobOrNull, a zero-length array is accepted and stored.
    if (!hasValue || value == null) {
      throw new IllegalArgumentException("Required: " + columnName);
    }
    cv.put(columnName, value);
  }

  /**
   * Reads an integer and a byte array from the cursor into one object; returns null if neither column exists.
   * 
   * @param indexColumnName the column to read the integer value from
   * @param valueColumnName the column to read the data of the byte array from
   */
  protected static Data readIntAndBlob(Cursor cur, String indexColumnName, String valueColumnName) {
    // Either field stays unset when its column is missing. A column that is present is read even
    // when its value is NULL.
    int index = cur.getColumnIndex(indexColumnName);
    Data indexValuePair = null;

    if (index >= 0) {
      indexValuePair = new Data();
      indexValuePair.setSize(cur.getInt(index));
    }

    index = cur.getColumnIndex(valueColumnName);

    if (index >= 0) {
      if (indexValuePair == null) {
        indexValuePair = new Data();
      }
      indexValuePair.setBodyHash(cur.getBlob(index));
    }

    return indexValuePair;
  }

  /**
   * Returns a column index if it exists and is non-null, otherwise negative one. You must check if the column is
   * negative before accessing it via {@link Cursor#getString(int)} or another method.
   */
  protected static int getColumnIndexOrNegative(Cursor cursor, String colName) {
    // Returns -1 both for a missing column and for SQL NULL.
    int index = cursor.getColumnIndex(colName);
    if (index < 0 || cursor.isNull(index)) {
      return -1;
    }
    return index;
  }
  
  /**
   * The message is formatted only when the level allows it, so disabled debug logging skips the
   * String.format cost.
   */
  private static void logDebug(String format, Object... vars) {
    if (logLevel <= Log.DEBUG) {
      Log.d(TAG, String.format(format, vars));
    }
  }
  
  private static void logInfo(String format, Object... vars) {
    if (logLevel <= Log.INFO) {
      Log.i(TAG, String.format(format, vars));
    }
  }

}
