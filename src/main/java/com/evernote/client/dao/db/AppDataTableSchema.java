/*
 * Creates one key/value table per instance, named by the caller, where each row points at a parent
 * row by _id, plus an index on that pointer.
 */
package com.evernote.client.dao.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.client.dao2.TableSchema;

/**
 * Key/value application data of the rows of a parent table (notes or resources).
 */
public final class AppDataTableSchema implements TableSchema {
  private final String table;
  private final String parentTable;

  public AppDataTableSchema(String table, String parentTable) {
    this.table = table;
    this.parentTable = parentTable;
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    // The table and parent names are spliced into the SQL text, so they must be valid identifiers.
    // IF NOT EXISTS makes the call repeatable.
    String sql = "CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY,parent_id INTEGER NOT NULL,"
        + "key TEXT NOT NULL,value TEXT,FOREIGN KEY(parent_id) REFERENCES " + parentTable + "(_id))";
    Log.d("AppDataDao", "Creating app data table: " + sql);
    db.execSQL(sql);
    db.execSQL("CREATE INDEX IF NOT EXISTS " + table + "_parent_idx ON " + table + " (parent_id)");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i("AppDataDao", "onUpgrade " + table + " oldVersion=" + oldVersion + " newVersion=" + newVersion);
    // Upgrade only reruns the create, which leaves existing tables and their rows as they are.
    onCreate(db);
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }
}
