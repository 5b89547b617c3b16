/*
 * Creates the custom_places table and an index on place_name. The column names must match those
 * CustomPlaceRepository reads and writes. onUpgrade from any version below 2 only runs onCreate
 * and leaves existing rows untouched.
 */
package com.evernote.food.dao;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.client.dao2.TableSchema;

public final class CustomPlaceSchema implements TableSchema {
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // latitude and longitude are nullable FLOAT columns, and the repository reads NULL as an
        // absent coordinate.
        final String sql = "CREATE TABLE IF NOT EXISTS custom_places (custom_place_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "city TEXT,iso_country_code TEXT,country TEXT,formatted_address TEXT,latitude FLOAT,"
                + "longitude FLOAT,place_name TEXT,state TEXT,vicinity TEXT,street TEXT,timezone_name TEXT,"
                + "zipcode TEXT)";
        Log.d("CustomPlaceDao", "Creating CustomPlaces table: " + sql);
        db.execSQL(sql);

        final String nameIndexCreateSql = "CREATE INDEX custom_place_name_idx ON custom_places (place_name);";
        db.execSQL(nameIndexCreateSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("CustomPlaceDao", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        if (oldVersion < 2) {
            Log.w("CustomPlaceDao", "Custom place upgrade not supported in this version");
            onCreate(db);
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
