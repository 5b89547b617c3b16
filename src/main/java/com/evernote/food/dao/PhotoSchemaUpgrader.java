/*
 * Creates and upgrades the photos and photo_words tables. photos links a resource row to a meal
 * row, with a caption, an ordering and a created value; photo_words links a resource and a note to
 * a weighted word. Constructing an instance also stores the application context in the static
 * DaoLocks.appContext, so creating one changes shared state.
 */
package com.evernote.food.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.client.dao2.TableSchema;

public final class PhotoSchemaUpgrader implements TableSchema {
    public PhotoSchemaUpgrader(Context context) {
        // The application context is stored, so the static field does not keep the passed Context,
        // such as an Activity, reachable.
        DaoLocks.appContext = context.getApplicationContext();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        final String photoSql = "CREATE TABLE IF NOT EXISTS photos (photo_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "resource_id INTEGER NOT NULL,meal_id INTEGER NOT NULL,caption TEXT,ordering INTEGER,"
                + "created INTEGER,FOREIGN KEY(resource_id) REFERENCES resources(_id),"
                + "FOREIGN KEY(meal_id) REFERENCES meals(_id) )";
        // IF NOT EXISTS makes both statements harmless to run again on an existing database.
        db.execSQL(photoSql);

        final String photoWordSql = "CREATE TABLE IF NOT EXISTS photo_words (word_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "resource_id INTEGER NOT NULL, note_id INTEGER NOT NULL, word TEXT, weight INTEGER, "
                + "FOREIGN KEY(note_id) REFERENCES notes(_id),FOREIGN KEY(resource_id) REFERENCES resources(_id) )";
        db.execSQL(photoWordSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(DaoLocks.LOG_TAG, "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

        // Databases older than version 4 get only photo_words here; the photos table is not
        // created on this path. The statement repeats the one in onCreate, so the two copies must
        // change together.
        if (oldVersion < 4) {
            final String sql = "CREATE TABLE IF NOT EXISTS photo_words (word_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "resource_id INTEGER NOT NULL, note_id INTEGER NOT NULL, word TEXT, weight INTEGER, "
                    + "FOREIGN KEY(note_id) REFERENCES notes(_id),FOREIGN KEY(resource_id) REFERENCES resources(_id) )";
            db.execSQL(sql);
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
