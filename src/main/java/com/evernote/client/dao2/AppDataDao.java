/*
 * Reads and writes the string key/value pairs attached to one parent row, using a table named at
 * construction with parent_id, key and value columns. Reads gather every pair of a parent into a
 * map, and saves replace all of a parent's pairs at once. Both work on a database handle the
 * caller passes in.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The application data (key/value pairs) of the rows of one parent table, kept in the table
 * AppDataTableSchema makes.
 */
public final class AppDataDao {
  private final AndroidClientDao dbHelper;
  private final String table;
  private volatile boolean syncEnabled = false;

  public AppDataDao(AndroidClientDao dbHelper, String table) {
    this.dbHelper = dbHelper;
    this.table = table;
  }

  public final void enableSync() {
    syncEnabled = true;
  }

  public final Map getAppDataMap(SQLiteDatabase db, long parentId) {
    Map map = new HashMap();
    Cursor c = db.query(table, new String[] { "key", "value" }, "parent_id=?",
        new String[] { Long.toString(parentId) }, null, null, null);
    try {
      while (c.moveToNext()) {
        // Duplicate keys for one parent collapse into one entry, with the last row read winning.
        map.put(c.getString(0), c.getString(1));
      }
    } finally {
      c.close();
    }
    // An empty map means the parent has no pairs and is never null.
    return map;
  }

  /** Replaces the stored pairs of the row with the given map. */
  public final void saveAppData(SQLiteDatabase db, long parentId, Map map) {
    String[] args = new String[] { Long.toString(parentId) };
    // The delete and the inserts run on the caller's handle; callers that need them applied
    // together must wrap this call in their own transaction.
    db.delete(table, "parent_id=?", args);
    for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      ContentValues values = new ContentValues();
      values.put("parent_id", parentId);
      values.put("key", (String) e.getKey());
      values.put("value", (String) e.getValue());
      // Insert failures are not checked, so a rejected pair is silently dropped. Passing an empty
      // map clears the parent.
      db.insert(table, null, values);
    }
  }
}
