/*
 * Works the same way as RowCursorIterator, implementing FetchTask instead of MeasureTask and
 * logging close calls. Subclasses call moveToNextRow before each read, and hasNext reports whether
 * any row is left.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.util.Log;

import com.evernote.client.sync.engine.FetchTask;

abstract class UploadCreateIterator implements FetchTask {

  protected Cursor cursor;
  protected String queryName;

  protected UploadCreateIterator(String queryName, Cursor cursor) {
    this.cursor = cursor;
    this.queryName = queryName;
  }

  // True while the cursor still has rows left to read.
  @Override
  public boolean hasNext() {
    // False on an empty cursor and once the last row has been reached. On a 1-row cursor it is
    // true before the first move and false after it.
    return !cursor.isLast() && !cursor.isAfterLast() && cursor.getCount() > 0;
  }

  @Override
  public void close() {
    Log.i("UploadCreateIter", "close() called for UploadCreateIterator");
    // Repeated close calls are harmless: only the first reaches the cursor, and each call logs its
    // first line.
    if (!cursor.isClosed()) {
      Log.i("UploadCreateIter", "close() is actually going to be called...");
      cursor.close();
    }
  }

  /**
   * Calling this on the last row throws IllegalStateException instead of returning quietly. Check
   * hasNext before every call.
   */
  protected final void moveToNextRow() {
    if (cursor.isBeforeFirst()) {
      if (!cursor.moveToFirst()) {
        throw new IllegalStateException("Failed move to 1st row: " + queryName);
      }
    } else {
      if (!cursor.moveToNext()) {
        throw new IllegalStateException("No next row for " + queryName);
      }
    }
  }
}
