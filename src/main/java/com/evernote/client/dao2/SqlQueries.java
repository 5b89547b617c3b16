/*
 * The single path through which the DAOs query the database. It can log the table and selection
 * before passing every argument unchanged to SQLiteDatabase.query. The DAO overload turns the DAO
 * into the trace flag and then calls the flag overload.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * The one query path of the DAOs. The flag asks for the query to be logged.
 */
public final class SqlQueries {
  private static final String TAG = "SqlQueries";

  private SqlQueries() {
  }

  public static Cursor query(boolean trace, SQLiteDatabase db, String table, String[] projection,
      String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
    if (trace) {
      // Only the table and selection are logged; the argument values are not.
      Log.d(TAG, "query " + table + " where " + selection);
    }
    return db.query(table, projection, selection, selectionArgs, groupBy, having, orderBy);
  }

  public static Cursor query(AbstractEntityDao dao, SQLiteDatabase db, String table, String[] projection,
      String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
    // A null DAO never traces; otherwise tracing follows the DAO's isDisabled result.
    return query(dao != null && dao.isDisabled(), db, table, projection, selection, selectionArgs, groupBy,
        having, orderBy);
  }
}
