/*
 * Defines the local SQLite resources table: its name, its column names, a CREATE TABLE statement
 * with a foreign key to notes, and three indexes. onCreate builds the schema from the column
 * constants. onUpgrade, from a version below 2, marks as dirty every resource that has no guid,
 * along with the notes that hold them. isEnabled always reports the table as enabled.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class ResourceTableSchema implements TableSchema {
    private static final String LOG_TAG = "ResourceDao";

    private DaoConfig config;

    /**
     * The index statements in onCreate spell out this name and the column names literally, so
     * renaming a constant needs the matching SQL changed too.
     */
    static final String TABLE_NAME = "resources";

    static final String COL__ID = "_id";
    static final String COL_GUID = "guid";
    static final String COL_USN = "usn";
    static final String COL_DIRTY = "dirty";
    /**
     * Declared NOT NULL and a foreign key to notes._id, so every resource row belongs to one note.
     */
    static final String COL_NOTE_ID = "note_id";        // must exist
    static final String COL_WAS_FORWARD_REF = "forward_ref";

    // res-meta
    static final String COL_MIME = "mime";
    static final String COL_WIDTH = "width";
    static final String COL_HEIGHT = "height";

    // res-data
    static final String COL_CACHED = "res_cached";      // data downloaded
    static final String COL_LENGTH = "res_length";
    /**
     * Holds the content hash as a blob; readers convert it to hex with HexUtil.
     */
    static final String COL_HASH = "res_hash";

    // recoalt data
    static final String COL_RECOALT_TYPE = "recoalt_type";
    static final String COL_RECOALT_CACHED = "recoalt_cached";
    static final String COL_RECOALT_LENGTH = "recoalt_length";
    static final String COL_RECOALT_HASH = "recoalt_hash";

    // resource-attributes
    static final String COL_ATTR_SOURCE_URL = "source_url";
    static final String COL_ATTR_TIMESTAMP = "timestamp";
    static final String COL_ATTR_LATITUDE = "latitude";
    static final String COL_ATTR_LONGITUDE = "longitude";
    static final String COL_ATTR_ALTITUDE = "altitude";
    static final String COL_ATTR_CAMERA_MAKE = "camera_make";
    static final String COL_ATTR_CAMERA_MODEL = "camera_model";
    static final String COL_ATTR_FILE_NAME = "filename";
    static final String COL_ATTR_ATTACHMENT = "attachment";

    @Override
    public final void onCreate(SQLiteDatabase db) {

        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        // INTEGER PRIMARY KEY makes _id an alias for SQLite's rowid, so SQLite assigns it on
        // insert when it is left out.
        sb.append(COL__ID).append(" INTEGER PRIMARY KEY,");  // local-id
        // Left nullable; the rows without a guid are the ones the version-2 upgrade looks for.
        sb.append(COL_GUID).append(" VARCHAR(36),");
        sb.append(COL_USN).append(" INTEGER NOT NULL,");
        sb.append(COL_DIRTY).append(" INTEGER NOT NULL,");
        sb.append(COL_NOTE_ID).append(" INTEGER NOT NULL,");
        sb.append(COL_WAS_FORWARD_REF).append(" INTEGER,");

        sb.append(COL_MIME).append(" VARCHAR(256),");
        sb.append(COL_WIDTH).append(" INTEGER,");
        sb.append(COL_HEIGHT).append(" INTEGER,");

        // RESOURCE-DATA
        sb.append(COL_CACHED).append(" INTEGER NOT NULL,");
        sb.append(COL_LENGTH).append(" INTEGER NOT NULL,");
        sb.append(COL_HASH).append(" char(16),");

        // RESOURCE-RECOGNITION-DATA
        sb.append(COL_RECOALT_TYPE).append(" INTEGER,");
        sb.append(COL_RECOALT_CACHED).append(" INTEGER,");
        sb.append(COL_RECOALT_LENGTH).append(" INTEGER,");
        sb.append(COL_RECOALT_HASH).append(" char(16),");

        // RESOURCE-ATTRIBUTE-DATA
        sb.append(COL_ATTR_SOURCE_URL).append(" TEXT,");
        sb.append(COL_ATTR_TIMESTAMP).append(" INTEGER,");
        sb.append(COL_ATTR_LATITUDE).append(" REAL,");
        sb.append(COL_ATTR_LONGITUDE).append(" REAL,");
        sb.append(COL_ATTR_ALTITUDE).append(" REAL,");
        sb.append(COL_ATTR_CAMERA_MAKE).append(" TEXT,");
        sb.append(COL_ATTR_CAMERA_MODEL).append(" TEXT,");
        sb.append(COL_ATTR_FILE_NAME).append(" TEXT,");
        // This trailing comma is needed because the FOREIGN KEY clause follows as the last table
        // element.
        sb.append(COL_ATTR_ATTACHMENT).append(" INTEGER,");

        // The final two parentheses close the REFERENCES target and then the whole column list.
        sb.append(" FOREIGN KEY(").append(COL_NOTE_ID).append(") REFERENCES notes(").append(COL__ID).append("))");

        final String sql0 = sb.toString();
        Log.d(LOG_TAG, "Creating Resources table: " + sql0);
        db.execSQL(sql0);

        // guid unique + index
        String sql = "CREATE UNIQUE INDEX resources_guid_idx ON resources (guid);";
        Log.d(LOG_TAG, "Adding guid index: " + sql);
        db.execSQL(sql);

        // hash + note_id unique + index
        sql = "CREATE UNIQUE INDEX resources_hashnote_idx ON resources (res_hash,note_id);";
        Log.d(LOG_TAG, "Adding hash+note index: " + sql);
        db.execSQL(sql);

        // index note_id
        sql = "CREATE INDEX resources_noteid_idx ON resources (note_id);";
        Log.d(LOG_TAG, "Adding note-id index: " + sql);
        db.execSQL(sql);

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

        // Only upgrades from version 0 or 1 run the fix; upgrades from version 2 or later skip it.
        if (oldVersion < 2) {
            fixResourcesWithNoGuids(db);
        }
    }

    /**
     * Set dirty all the notes that have resources missing guids.
     * Also set dirty those resources.
     */
    private static void fixResourcesWithNoGuids(SQLiteDatabase db) {
        Log.i(LOG_TAG, "fixResourcesWithNoGuids");

        ContentValues values = new ContentValues();
        // The same values object is used for both the notes update and the resources update.
        values.put(COL_DIRTY, DirtyState.DIRTY.getValue());

        Cursor cursor = null;
        try {
            // Grouping by note_id returns each affected note once; for example, three guid-less
            // resources in one note give one row. Resources that are already dirty are left out.
            cursor = db.query(TABLE_NAME, new String[] { COL_NOTE_ID }, COL_DIRTY + "!=? AND " + COL_GUID + " IS NULL",
                              new String[] { Integer.toString(DirtyState.DIRTY.getValue()) }, COL_NOTE_ID, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long localId = cursor.getLong(0);
                    // Marks the owning note dirty by its local _id in the notes table.
                    int count = db.update("notes", values, COL__ID + "=?",
                                          new String[] { Long.toString(localId) });
                    // Zero means no note has that id; the error is logged and the loop goes on
                    // with the next note.
                    if (count == 0) {
                        Log.e(LOG_TAG, "Couldn't set note id=" + localId + " dirty");
                    }
                } while (cursor.moveToNext());

                Log.i(LOG_TAG, "changed " + cursor.getCount() + " notes to dirty");
            }
            // Must run after the note pass: it uses the same filter, so running it first would
            // leave the note query with no rows to find.
            int count = db.update(TABLE_NAME, values, COL_DIRTY + "!=? AND " + COL_GUID + " IS NULL",
                                  new String[] { Integer.toString(DirtyState.DIRTY.getValue()) });

            Log.i(LOG_TAG, "changed " + count + " resources to dirty");
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    public ResourceTableSchema(DaoConfig networkConfig) {
        this.config = networkConfig;
    }
}
