/*
 * Creates the notes_tags join table, which links a note id to a tag id, with foreign keys to notes
 * and tags, plus one index on each id column; a schema upgrade only logs the two version numbers
 * and changes nothing, and the table always reports itself enabled.
 */
package com.evernote.client.dao2;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * The Android version of a note and tag relation table. Upgrades only log the version change.
 */
public final class NoteTagTable implements TableSchema {

  // TableSchema implementation

  @Override
  public final void onCreate(SQLiteDatabase db) {
    String tableContent =
        ("notes_tags"
            + " (_id INTEGER PRIMARY KEY"
            + ",note_id INTEGER NOT NULL"
            + ",tag_id INTEGER NOT NULL"
            + ",FOREIGN KEY(note_id) REFERENCES notes(_id)"
            + ",FOREIGN KEY(tag_id) REFERENCES tags(_id)"
            + " )");
    Log.d("NoteTagDao", "Creating notes/tags table: CREATE TABLE IF NOT EXISTS " + tableContent);
    db.execSQL("CREATE TABLE IF NOT EXISTS " + tableContent);

    /* Indexes for lookups by note id and by tag id */

    String table = "notes_tags";
    String index = "notetag_note_idx";
    String columns = "(note_id)";
    Log.d("NoteTagDao", "Adding notes/tags note-id index: CREATE INDEX " + index + " ON " + table + " " + columns);
    // Unlike the table statement, the index statements have no IF NOT EXISTS, so SQLite raises an
    // error if an index with this name already exists; onCreate must only run on a database that
    // has none of these indexes.
    db.execSQL("CREATE INDEX " + index + " ON " + table + " " + columns);

    index = "notetag_tag_idx";
    columns = "(tag_id)";
    Log.d("NoteTagDao", "Adding notes/tags tag-id index: CREATE INDEX " + index + " ON " + table + " " + columns);
    db.execSQL("CREATE INDEX " + index + " ON " + table + " " + columns);
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // No schema change happens here, so the table and both indexes keep their shape across every
    // version step.
    Log.i("NoteTagDao", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }
}
