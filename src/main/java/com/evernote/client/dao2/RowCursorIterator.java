/*
 * Base for row iterators over an Android Cursor tagged with a query name. Subclasses call
 * moveToNextRow before reading each row, and hasNext uses the cursor position to say whether a row
 * is still unread.
 */
package com.evernote.client.dao2;

import android.database.Cursor;

import com.evernote.client.sync.engine.MeasureTask;

abstract class RowCursorIterator implements MeasureTask {

  protected Cursor cursor;

  protected String queryName;

  protected RowCursorIterator(String queryName, Cursor cursor) {
    this.cursor = cursor;
    this.queryName = queryName;
  }

  // True while the cursor still has rows left to read.
  @Override
  public boolean hasNext() {
    // Before the first move on a 3-row cursor this is true; after the third moveToNextRow the
    // cursor is on its last row, so it is false. An empty cursor gives false.
    return !cursor.isLast() && !cursor.isAfterLast() && cursor.getCount() > 0;
  }

  @Override
  public void close() {
    if (!cursor.isClosed()) {
      cursor.close();
    }
  }

  /**
   * The first call moves onto row 0 and later calls advance one row. Either move failing throws
   * with the query name, so call hasNext first.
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
