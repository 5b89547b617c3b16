/*
 * Creates the notebooks table and its two unique indexes. When the account's access level is
 * anything other than NO_ACCESS, the table gains five publishing columns, and NotebookDao reads
 * and writes those columns only under the same test. Upgrades only log the two version numbers.
 */
package com.evernote.client.dao2;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class NotebookTableSchema implements TableSchema {
  private DaoConfig account;

  public NotebookTableSchema(DaoConfig account2) {
    account = account2;
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i("NotebookDao", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    // Both branches leave the column list open, and the closing parenthesis is appended after the
    // choice.
    String tableSql = (account.getAccessLevel() != AccessLevel.NO_ACCESS
      ? "CREATE TABLE IF NOT EXISTS notebooks (_id INTEGER PRIMARY KEY,guid VARCHAR(36),usn INTEGER NOT NULL,dirty INTEGER NOT NULL,name VARCHAR(100),stack VARCHAR(100),state NOT NULL,default_notebook INTEGER,offline INTEGER"
      + ",published INTEGER,published_uri VARCHAR(255),published_description VARCHAR(200),publishing_order INTEGER,publishing_ascending INTEGER"
      : "CREATE TABLE IF NOT EXISTS notebooks (_id INTEGER PRIMARY KEY,guid VARCHAR(36),usn INTEGER NOT NULL,dirty INTEGER NOT NULL,name VARCHAR(100),stack VARCHAR(100),state NOT NULL,default_notebook INTEGER,offline INTEGER") + ")";
    Log.d("NotebookDao", "Creating Notebooks table: " + tableSql);
    db.execSQL(tableSql);
    Log.d("NotebookDao", "Adding name index: CREATE UNIQUE INDEX notebooks_name_idx ON notebooks (name);");
    // Names must be distinct, which is why zombie notebooks are renamed. SQLite allows many NULLs
    // under a unique index, so forward references with no name do not collide.
    db.execSQL("CREATE UNIQUE INDEX notebooks_name_idx ON notebooks (name);");
    Log.d("NotebookDao", "Adding guid index: CREATE UNIQUE INDEX notebooks_guid_idx ON notebooks (guid);");
    // NULL guids are likewise allowed more than once, so several local notebooks that have not
    // been uploaded can coexist.
    db.execSQL("CREATE UNIQUE INDEX notebooks_guid_idx ON notebooks (guid);");
  }
}
