/*
 * Walks a cursor of changed tags that are already synced and sends each update to the service.
 * Calls must alternate: next loads the current row, then measure marks it CLEANING, sends it, and
 * writes back the new usn. The cursor must not move between the two calls, because measure reads
 * the row id from it.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.dao.ClientException;
import com.evernote.client.session.SessionNoteStore;

/**
 * Uploads changed synced tags, one per next then measure, as UpdateNotebookIterator does for
 * notebooks.
 */
final class TagUploadUpdateIterator extends RowCursorIterator {
  private final TagDao tagDao;
  private LocalTag nextTag;

  TagUploadUpdateIterator(Cursor cursor, TagDao tagDao) {
    super("Tag", cursor);
    this.tagDao = tagDao;
  }

  @Override
  public final long getSize() {
    // Always 0: tag uploads report no byte size.
    return 0L;
  }

  @Override
  public final Object next() throws MediaStateException {
    moveToNextRow();
    nextTag = new LocalTag();
    tagDao.fillFromCursor(tagDao.getWritableDatabase(), nextTag, cursor);
    UploadIteratorLog.logDebug("Tag update.next on(%s)", new Object[] { nextTag });
    return nextTag;
  }

  @Override
  public final int measure(SessionNoteStore session) throws MediaStateException, ClientException {
    if (nextTag == null) {
      // measure without a preceding next, or a second measure on one next, fails here.
      throw new IllegalStateException("No 'next' Tag for update");
    }
    try {
      SQLiteDatabase db = tagDao.getWritableDatabase();
      long id = AbstractEntityDao.getIdFromCursor(cursor);
      tagDao.updateDirtyById(db, "tags", id, DirtyState.CLEANING);
      int usn = session.updateTag(nextTag);
      // updateTag returns only a usn, so null is passed for the guid.
      tagDao.updateUsnAndGuid(db, id, usn, null);
      return usn;
    } finally {
      // Cleared in finally, so even a failed update needs a new next before retrying.
      nextTag = null;
    }
  }
}
