/*
 * Creates the fixed linked_notebooks table, whose rows carry sync fields (usn, dirty) and share
 * details, plus a unique index on guid.
 */
package com.evernote.client.dao.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.client.dao2.DaoConfig;
import com.evernote.client.dao2.TableSchema;

/**
 * The linked notebooks table.
 */
public final class LinkedNotebookTableSchema implements TableSchema {
  private final DaoConfig config;

  public LinkedNotebookTableSchema(DaoConfig config) {
    this.config = config;
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    String sql = "CREATE TABLE IF NOT EXISTS linked_notebooks (_id INTEGER PRIMARY KEY,guid VARCHAR(36),"
        + "usn INTEGER NOT NULL,dirty INTEGER NOT NULL,share_name VARCHAR(100),username VARCHAR(100),"
        + "shard_id VARCHAR(36),share_key VARCHAR(100),uri VARCHAR(255))";
    Log.d("LinkedNotebookDao", "Creating linked notebooks table: " + sql);
    db.execSQL(sql);
    // The unique index makes inserting a second row with the same guid fail; SQLite still lets
    // several rows have a null guid.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS linked_notebooks_guid_idx ON linked_notebooks (guid)");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i("LinkedNotebookDao", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
    // Upgrade reruns the create, which leaves an existing table and its rows as they are.
    onCreate(db);
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }
}
