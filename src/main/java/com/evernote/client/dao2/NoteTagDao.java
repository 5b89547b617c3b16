package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** An Android DAO for Note-Tag relations */
public final class NoteTagDao {

  /**
   * Column list for lookups by note id; queryTagIds reads only the first entry, so it must stay
   * first.
   */
  protected static final String[] tagIdColumns = new String[] {
    "tag_id"
  }; // SELECT tag_id FROM notes_tags WHERE note_id=?

  protected static final String[] noteIdColumns = new String[] {
    "note_id"
  }; // SELECT note_id FROM notes_tags WHERE tag_id=?

  /**
   * Volatile so that a call to invalidate() on another thread is seen by later queries, which pass
   * this flag to SqlQueries.query.
   */
  protected volatile boolean invalidated = false;

  protected AndroidClientDao daoFactory;

  /** Create a new Note Tag DAO. */
  public NoteTagDao(AndroidClientDao daoFactory) {
    this.daoFactory = daoFactory;
  }

  /**
   * Returns the set of ids read from the first selected column of the note tag rows matching the
   * selection.
   */
  private Set queryTagIds(
      SQLiteDatabase db, String[] selectColumns, String selection, long noteId) {

    // Set<Long>
    Set tagIds = new HashSet();
    // The id is bound as a string argument; findNoteIdsForTag passes a tag id through the noteId
    // parameter.
    Cursor cursor =
        queryNoteTags(
            db, "notes_tags", selectColumns, selection, new String[] {
              Long.toString(noteId)
            });
    try {
      // A null cursor or no matching rows gives an empty set, never null.
      if (cursor != null && cursor.moveToFirst()) {
        // The index is looked up once, before the loop, and only the first selected column is
        // read.
        int idx = cursor.getColumnIndexOrThrow(selectColumns[0]);
        // Duplicate ids collapse, so two rows with the same id give one entry.
        do {
          // Add the id to the set.
          tagIds.add(cursor.getLong(idx));
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) cursor.close();
    }

    return tagIds;
  }

  /** Retrieves the set of local tag ids associated with the note id */
  public final Set findTagIdsForNote(long noteId) throws MediaStateException {
    SQLiteDatabase db = daoFactory.getWritableDatabase();

    return this.queryTagIds(db, tagIdColumns, "note_id=?", noteId);
  }

  /**
   * Overload that works on the caller's database, for example inside a transaction the caller
   * already holds.
   */
  public final Set findTagIdsForNote(SQLiteDatabase db, long noteId) {
    return this.queryTagIds(db, tagIdColumns, "note_id=?", noteId);
  }

  /**
   * Return a list of the remote tag guids for the note; the list is empty if the note has no tags.
   *
   * @param noteId the local ID of the note
   * @param suppressWarnings if true, print warnings to log; if false, throw exceptions
   * @return list of guids
   */
  public static List getTagGuidsForNote(
      SQLiteDatabase db, long noteId, boolean suppressWarnings) {
    // List<String>
    List guids = new ArrayList();
    // Inner join: a link row whose tag_id has no matching tags row is left out of the result.
    Cursor cursor =
        db.rawQuery(
            "SELECT tags.guid FROM tags, notes_tags WHERE notes_tags.note_id=? AND notes_tags.tag_id=tags._id",
            new String[] {
              Long.toString(noteId)
            });
    try {
      if (cursor != null && cursor.moveToFirst()) {
        do {
          // A tag row with a null guid is either logged at debug level and skipped, or throws; the
          // finally block still closes the cursor.
          if (cursor.isNull(0)) {
            String msg = ("Missing Tag GUID for note " + noteId);
            if (suppressWarnings) {
              Log.d("NoteTagDao", msg);
            } else {
              throw new IllegalStateException(msg);
            }
          } else {
            guids.add(cursor.getString(0));
          }
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) cursor.close();
    }

    return guids;
  }

  /** Retrieves the set of notes that are associated with this local Tag id. */
  public final Set findNoteIdsForTag(long tagId) throws MediaStateException {
    SQLiteDatabase db = daoFactory.getWritableDatabase();

    return this.queryTagIds(db, noteIdColumns, "tag_id=?", tagId);
  }

  /**
   * Resolves a sequence of tag guids to local tag ids. If no local tag exists with the guid then a
   * forward reference is created for it.
   */
  public final Set resolveTagIds(SQLiteDatabase db, Iterator sequenceOfGuid)
      throws MediaStateException, SQLException {
    TagDao tagDao = daoFactory.getUserDao();
    // Fails before any guid is read from the iterator.
    if (tagDao == null) throw new IllegalStateException("No Tag DAO for operation");

    // Set<Long>
    Set set = new HashSet();
    // The iterator is consumed. Repeated guids resolve to the same id and appear once in the set.
    while (sequenceOfGuid.hasNext()) {
      String tagGuid = (String) sequenceOfGuid.next();
      // Resolve the guid to a local id. If no tag exists a forward reference is created.
      long id = tagDao.getIdByGuidIn(db, tagGuid);
      // A negative id means no local tag has this guid, so the id of a new forward reference is
      // added instead.
      set.add(id >= 0 ? id : tagDao.createForwardReference(tagGuid));
    }
    return set;
  }

  /**
   * Replace the note's tags with the given sequence of local tag ids. Passing a null sequence only
   * removes the note's tags.
   */
  public final void setTagIds(SQLiteDatabase db, long noteId, Iterator sequenceOfTagIds) {

    TagDao tagDao = daoFactory.getUserDao();
    if (tagDao == null) throw new IllegalStateException("No Tag DAO for operation");

    // The delete and the inserts share one transaction, so if any insert throws, the note keeps
    // its previous tags.
    db.beginTransaction();
    try {

      final String[] whereArgs = new String[] {
        Long.toString(noteId)
      };
      db.delete("notes_tags", "note_id=?", whereArgs);

      // A null sequence only clears. An empty sequence gives the same result.
      if (sequenceOfTagIds != null) {
        // One ContentValues is reused for every inserted row.
        ContentValues tagMapContent = new ContentValues();
        tagMapContent.put("note_id", Long.valueOf(noteId));

        while (sequenceOfTagIds.hasNext()) {
          // Each element must be a Long. put replaces the previous row's tag_id. A repeated id
          // inserts a second link row, because the table has no unique pair constraint.
          tagMapContent.put("tag_id", (Long) sequenceOfTagIds.next());
          db.insertOrThrow("notes_tags", null, tagMapContent);
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Replace the note's tags with the tags of the given names, creating any tag that does not exist
   * yet. See {@link #setTagIds(SQLiteDatabase,long,Iterator)} to set the tags by local id.
   */
  public final void setTagNames(long localId, Iterator sequenceOfTagNames)
      throws MediaStateException, SQLException {
    setTagIdsByName(daoFactory.getWritableDatabase(), localId, sequenceOfTagNames);
  }

  /**
   * @param db the database to write to
   * @param noteId the local ID of the note
   * @param iterator the tag names, or null to only remove the note's tags
   * @throws SQLException
   */
  private void setTagIdsByName(SQLiteDatabase db, long noteId, Iterator iterator)
      throws SQLException {

    TagDao tagDao = daoFactory.getUserDao();
    if (tagDao == null) throw new IllegalStateException("No Tag DAO for operation");

    // The delete, any new tags inserted through db, and the link rows commit together or not at
    // all.
    db.beginTransaction();
    try {

      final String[] whereArgs = new String[] {
        Long.toString(noteId)
      };
      db.delete("notes_tags", "note_id=?", whereArgs);

      if (iterator != null) {
        // One ContentValues is reused for every inserted row.
        ContentValues tagMapContent = new ContentValues();
        tagMapContent.put("note_id", Long.valueOf(noteId));

        while (iterator.hasNext()) {
          // Find the tag by its name, creating it if it does not exist
          String nextName = (String) iterator.next();
          // A name repeated later in the sequence finds the tag inserted earlier, so no second tag
          // is made, but a second link row is.
          LocalTag tag = tagDao.findByNameIn(db, nextName);
          if (tag == null) {
            tag = new LocalTag();
            tag.setName(nextName);
            tagDao.insertTag(db, tag);
          }

          // Relies on insertTag having set the new tag's local id.
          tagMapContent.put("tag_id", Long.valueOf(tag.getId()));
          db.insertOrThrow("notes_tags", null, tagMapContent);
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Note Tags

  /**
   * Deletes all the notes tags rows mapped to the tag given.
   */
  public final void deleteNoteTagsForTag(SQLiteDatabase db, long tagId) {
    // Fails before anything is deleted when no note DAO is available.
    if (daoFactory.getAndroidNoteDao() == null)
      throw new IllegalStateException("No Android Note DAO for operation");

    db.beginTransaction();
    try {
      String[] whereArgs = new String[] {
        Long.toString(tagId)
      };

      db.delete("notes_tags", "tag_id=?", whereArgs);

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  public final void invalidate() {
    invalidated = true;
  }

  /**
   * No ordering is given, so rows come back in unspecified order.
   */
  private Cursor queryNoteTags(
      SQLiteDatabase db, String table, String[] selectColumns, String selection, String[] whereArgs) {
    return SqlQueries.query(
        invalidated, db, table, selectColumns, selection, whereArgs, null, null, null);
  }
}
