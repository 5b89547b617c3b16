/*
 * Walks a cursor of tags never sent to the service and creates each one there. Calls must
 * alternate: next reads the current row into a LocalTag, then fetch sends it and stores the
 * service's usn and guid back into that row. Because fetch reads the row id from the cursor, the
 * cursor must not move between the two calls.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.dao.ClientException;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.edam.type.Tag;

/**
 * Uploads never-sent tags (usn 0), one per next then fetch, as CreateNotebookIterator does for
 * notebooks.
 */
final class TagUploadCreateIterator extends UploadCreateIterator {
  private final TagDao tagDao;
  private LocalTag nextTag;

  TagUploadCreateIterator(Cursor cursor, TagDao tagDao) {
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
    // A fresh object per row, so a tag returned earlier is never changed by a later next.
    nextTag = new LocalTag();
    tagDao.fillFromCursor(tagDao.getWritableDatabase(), nextTag, cursor);
    UploadIteratorLog.logDebug("Tag create.next on(%s)", new Object[] { nextTag });
    return nextTag;
  }

  @Override
  public final Object fetch(SessionNoteStore session) throws MediaStateException, ClientException {
    if (nextTag == null) {
      // fetch without a preceding next, or a second fetch on one next, fails here.
      throw new IllegalStateException("No 'next' Tag for create");
    }
    try {
      SQLiteDatabase db = tagDao.getWritableDatabase();
      long id = AbstractEntityDao.getIdFromCursor(cursor);
      // The row is marked CLEANING before the call, so if createTag throws, the row is left in
      // that state.
      tagDao.updateDirtyById(db, "tags", id, DirtyState.CLEANING);
      Tag created = session.createTag(nextTag);
      // The guid the service assigned is written back, so later updates refer to the created tag.
      tagDao.updateUsnAndGuid(db, id, created.getUpdateSequenceNum(), created.getGuid());
      return created;
    } finally {
      // Cleared even on failure, so every fetch needs a new next.
      nextTag = null;
    }
  }
}
