/*
 * Uploads edits to notebooks the server already has, one row at a time from the cursor
 * NotebookDao.updateIterator opens. next() moves the cursor and builds nextNotebook from the
 * current row. measure() must follow it: it marks the row CLEANING in a committed transaction,
 * sends the notebook through updateNotebook on the store, and writes back the USN the server
 * returns. nextNotebook is cleared after each measure attempt.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.apache.thrift.protocol.TProtocolException;

import com.evernote.edam.type.Notebook;
import com.evernote.client.dao.ClientException;
import com.evernote.client.session.SessionNoteStore;

public final class UpdateNotebookIterator extends RowCursorIterator {
  private NotebookDao notebookDao = null;
  private Notebook nextNotebook = null;

  public UpdateNotebookIterator(Cursor c, NotebookDao dao) {
    super("Notebook", c);
    UploadIteratorLog.logDebug("Update constructor, #rows(%d)", new Object[]{Integer.valueOf(c == null ? 0 : c.getCount())});
    notebookDao = dao;
  }

  @Override
  public final long getSize() {
    return 0;
  }

  @Override
  public final int measure(SessionNoteStore store) throws TProtocolException, MediaStateException, ClientException {
    // measure requires a notebook prepared by next() that has not yet been sent.
    if (nextNotebook == null) {
      Log.w("NbUploadIter", "No 'next' notebook for update");
      throw new IllegalStateException("No 'next' notebook for update");
    }
    SQLiteDatabase db = notebookDao.getReadableDatabase();
    int afterUsn;
    try {
      // The CLEANING mark is committed before the network call, so it stays even if updateNotebook
      // throws.
      db.beginTransaction();
      long rowId;
      try {
        rowId = NotebookDao.getIdFromCursor(cursor);
        UploadIteratorLog.logDebug("update updating(%d) on server", Long.valueOf(rowId));
        notebookDao.updateSyncState(db, rowId, DirtyState.CLEANING);
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
      // The server returns only the new USN, so no guid is passed on below.
      afterUsn = store.updateNotebook(nextNotebook);
      UploadIteratorLog.logDebug("update back from server, usn(%d)", Integer.valueOf(afterUsn));
      notebookDao.updateSyncFields(db, rowId, afterUsn, null);
    } finally {
      // This is cleared even on failure, so the row must be prepared again by next() before a
      // retry.
      nextNotebook = null;
    }
    return afterUsn;
  }

  private Notebook prepareNext() {
    moveToNextRow();
    nextNotebook = new NotebookRow();
    notebookDao.fillFromCursor(nextNotebook, cursor);
    UploadIteratorLog.logDebug("Update.next on(%s)", nextNotebook);
    return nextNotebook;
  }

  @Override
  public final Object next() {
    return prepareNext();
  }
}
