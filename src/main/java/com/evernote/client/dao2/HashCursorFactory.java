/*
 * A cursor factory that binds a byte array to one placeholder of the query when the cursor is
 * created, so blob values can be matched, which the string selection arguments cannot do.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * Binds a binary hash to one argument of the query, which selection strings cannot carry.
 */
final class HashCursorFactory implements SQLiteDatabase.CursorFactory {
  private final byte[] hash;
  /**
   * The 1-based position of the ? placeholder that receives the blob.
   */
  private final int bindIndex;

  HashCursorFactory(byte[] hash, int bindIndex) {
    this.hash = hash;
    this.bindIndex = bindIndex;
  }

  @Override
  public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
    // Binding happens after SQLite has prepared the query and before any row is read; the held
    // array is bound as given.
    query.bindBlob(bindIndex, hash);
    return new SQLiteCursor(masterQuery, editTable, query);
  }
}
