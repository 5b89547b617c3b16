/*
 * Opens the SQLite database of each account and keeps one open helper per database file name in a
 * static cache. The context, version and table schemas come from SchemaHelper, so
 * SchemaHelper.open must come first, and checkAccess tests for that. On create or upgrade the
 * prefs table is made first, and then each enabled schema handles its own table in list order. The
 * prefs table stores sync state as string keys and values that replace on write.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evernote.client.dao.db.SchemaHelper;
import com.evernote.client.session.LoginInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQLite database of one account, built from the table schemas given to SchemaHelper.open,
 * with a small key/value table for the sync state.
 */
public final class StorageInfo extends SQLiteOpenHelper {
  private static final String TAG = "StorageInfo";
  /**
   * Database file name to helper, guarded by the class lock in forAccount; entries are never
   * removed here.
   */
  private static final Map<String, StorageInfo> helpers = new HashMap<String, StorageInfo>();

  private final List schemas;

  private StorageInfo(Context context, String name, int version, List schemas) {
    super(context, name, null, version);
    this.schemas = schemas;
  }

  public static synchronized StorageInfo forAccount(LoginInfo loginInfo) {
    // The cache key is the basename plus ".db", so two logins with the same basename share one
    // helper.
    String name = loginInfo.getDbBasename() + ".db";
    StorageInfo helper = helpers.get(name);
    if (helper == null) {
      // SchemaHelper's values are read only when a name is first seen; later calls get the helper
      // built then.
      helper = new StorageInfo(SchemaHelper.getContext(), name, SchemaHelper.getVersion(), SchemaHelper.getSchemas());
      helpers.put(name, helper);
    }
    return helper;
  }

  /**
   * The databases can be reached only after SchemaHelper.open.
   */
  public static void checkAccess() throws MediaStateException {
    if (SchemaHelper.getContext() == null) {
      throw new MediaStateException("unavailable");
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The prefs table comes before the schemas so it exists even if every schema is disabled.
    createPrefs(db);
    for (Object o : schemas) {
      TableSchema schema = (TableSchema) o;
      if (schema.isEnabled()) {
        schema.onCreate(db);
      }
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i(TAG, "onUpgrade " + getDatabaseName() + " " + oldVersion + " -> " + newVersion);
    // IF NOT EXISTS lets an older database gain the prefs table during an upgrade without touching
    // an existing one.
    createPrefs(db);
    for (Object o : schemas) {
      TableSchema schema = (TableSchema) o;
      if (schema.isEnabled()) {
        try {
          schema.onUpgrade(db, oldVersion, newVersion);
        } catch (Exception e) {
          // The open helper runs upgrades in a transaction, so this exception rolls back the whole
          // upgrade and the stored version stays at oldVersion.
          throw new IllegalStateException("Upgrade failed: " + schema.getClass().getName(), e);
        }
      }
    }
  }

  private static void createPrefs(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS prefs (key TEXT PRIMARY KEY,value TEXT)");
  }

  public String getValue(SQLiteDatabase db, String key) {
    Cursor c = db.query("prefs", new String[] { "value" }, "key=?", new String[] { key }, null, null, null);
    try {
      // A missing key gives null.
      return c.moveToFirst() ? c.getString(0) : null;
    } finally {
      c.close();
    }
  }

  public static void putValue(SQLiteDatabase db, String key, String value) {
    ContentValues values = new ContentValues();
    values.put("key", key);
    values.put("value", value);
    // key is the primary key, so replacing means a second put of the same key overwrites the
    // value.
    db.insertWithOnConflict("prefs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
}
