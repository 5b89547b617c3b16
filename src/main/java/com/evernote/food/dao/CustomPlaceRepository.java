/*
 * Stores CustomPlace objects in the custom_places table and matches rows by place name rather than
 * by id when saving. save looks for a row whose trimmed, lower-cased place_name equals the place's
 * name, then updates that row or inserts a new one inside one transaction. listAll reads every row
 * back, ordered by place_name. Empty strings are written as NULL and read back as absent, so ""
 * does not survive a round trip. Only the address parts, coordinates and place name are written;
 * id is also read back, while Google data, name, url, web site, accuracy and cuisine are not
 * stored here.
 */
package com.evernote.food.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evernote.client.dao2.MediaStateException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CustomPlaceRepository {

    /**
     * Used only by listAll; save is static and takes its database from the caller.
     */
    private MealDatabase helper;

    public CustomPlaceRepository(MealDatabase helper) {
        this.helper = helper;
    }

    /**
     * @return The id of the place whose trimmed, lower-cased name matches the given name. If not found, -1 will be
     * returned. If the matching row has no id, 0 will be returned.
     */
    private static long findPlaceId(SQLiteDatabase db, String placeName) {
        // Both checks throw IllegalArgumentException, which save lets escape after it has begun
        // its transaction; save's finally block still ends the transaction without marking it
        // successful.
        if (placeName == null) {
            throw new IllegalArgumentException("Null place name");
        }
        // Lower-cased with Locale.US and then trimmed. The SQL side applies lower(trim()) to the
        // column, so "Cafe " and "cafe" select the same row.
        placeName = placeName.toLowerCase(Locale.US).trim();
        if (placeName.length() == 0) {
            throw new IllegalArgumentException("Empty place name");
        }
        Cursor cur = null;
        try {
            final String[] selectionArgs = { placeName };
            final String col = "custom_place_id";
            cur = db.query("custom_places", new String[] { col },
                    "lower(trim(place_name))=?", selectionArgs, null,
                    null, null);
            if (cur == null) {
                return -1L;
            }
            // When several rows match, only the first one returned is used; the query has no
            // ordering, so SQLite decides which row that is.
            if (!cur.moveToFirst()) {
                return -1L;
            }
            int idx = cur.getColumnIndex(col);
            if (cur.isNull(idx)) {
                // 0 is not -1, so save treats this case as an existing row and updates where
                // custom_place_id is 0.
                return 0L;
            } else {
                return cur.getLong(idx);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    private static void putStringOrNull(ContentValues cv, String col, String value) {
        // TextUtils.isEmpty treats null and "" alike, so both become NULL.
        if (!TextUtils.isEmpty(value)) {
            cv.put(col, value);
        } else {
            cv.putNull(col);
        }
    }

    /**
     * The has flag is passed separately because an absent coordinate is NaN, which must be stored
     * as NULL rather than as a number.
     */
    private static void putDoubleOrNull(ContentValues cv, boolean has, String col, double value) {
        if (has) {
            cv.put(col, value);
        } else {
            cv.putNull(col);
        }
    }

    /**
     * No custom_place_id is put, so an update keeps the row's id and an insert lets AUTOINCREMENT
     * assign one.
     */
    private static ContentValues toContentValues(CustomPlace place) {
        final ContentValues cv = new ContentValues();
        putStringOrNull(cv, "city", place.getCity());
        putStringOrNull(cv, "iso_country_code", place.getIsoCountryCode());
        putStringOrNull(cv, "country", place.getCountry());
        putStringOrNull(cv, "formatted_address", place.getFormattedAddress());
        putDoubleOrNull(cv, place.hasLatitude(), "latitude", place.getLatitude());
        putDoubleOrNull(cv, place.hasLongitude(), "longitude", place.getLongitude());
        putStringOrNull(cv, "place_name", place.getPlaceName());
        putStringOrNull(cv, "state", place.getState());
        putStringOrNull(cv, "street", place.getStreet());
        putStringOrNull(cv, "timezone_name", place.getTimeZoneName());
        putStringOrNull(cv, "vicinity", place.getVicinity());
        putStringOrNull(cv, "zipcode", place.getZipCode());
        return cv;
    }

    public static void save(SQLiteDatabase db, CustomPlace place) throws SQLException {
        // The lookup and the write share one transaction, so both commit together or not at all.
        db.beginTransaction();
        try {
            long placeId = findPlaceId(db, place.getPlaceName());
            final ContentValues cv = toContentValues(place);
            if (placeId != -1L) {
                final String[] selectionArgs = { Long.toString(placeId) };
                // Matching is by name, so saving a place whose name differs from a stored one only
                // in case or surrounding spaces overwrites that row. Columns this place lacks
                // become NULL.
                if (db.update("custom_places", cv, "custom_place_id=?", selectionArgs) <= 0) {
                    throw new SQLException(String.format("Failed update of customPlace(%d)", placeId));
                }
            } else {
                // The new row id is not copied back into the place.
                final long id = db.insert("custom_places", null, cv);
                if (id == -1L) {
                    throw new SQLException(String.format("Failed insert of customPlace"));
                }
            }
            // Reached only after the update or insert succeeded; any exception skips it, and
            // endTransaction then rolls the work back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public final List<CustomPlace> listAll() throws MediaStateException {
        final List<CustomPlace> result = new ArrayList<CustomPlace>();
        final SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cur = null;
        try {
            // A null column list selects every column; readFromCursor then looks each one up by
            // name.
            cur = db.query("custom_places", null, null, null, null, null, "place_name");
            // A null cursor or an empty table leaves the list empty; null is never returned.
            if (cur != null && cur.moveToFirst()) {
                do {
                    final CustomPlace place = new CustomPlace();
                    readFromCursor(place, cur);
                    result.add(place);
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Returns -1 for a missing column, a NULL value, or any value of zero or less; for example 7
     * gives 7 and 0 gives -1.
     */
    private static int getPositiveInt(Cursor cur, String col) {
        int idx = cur.getColumnIndex(col);
        final int ret;
        if (idx >= 0 && !cur.isNull(idx)) {
            int value = cur.getInt(idx);
            if (value > 0) {
                ret = value;
            } else {
                ret = -1;
            }
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * Missing column, NULL and "" all come back as null.
     */
    private static String getStringOrNull(Cursor cur, String col) {
        final String ret;
        int idx = cur.getColumnIndex(col);
        if (idx >= 0 && !cur.isNull(idx)) {
            String str = cur.getString(idx);
            if (!TextUtils.isEmpty(str)) {
                ret = str;
            } else {
                ret = null;
            }
        } else {
            ret = null;
        }
        return ret;
    }

    private static void readFromCursor(CustomPlace place, Cursor cur) {
        int index;
        // getPositiveInt never returns 0, so the id is set only for positive values and otherwise
        // keeps the constructor's -1.
        int id = getPositiveInt(cur, "custom_place_id");
        if (id >= 0) {
            place.setId(id);
        }
        final String city = getStringOrNull(cur, "city");
        if (city != null) {
            place.setCity(city);
        }
        final String country = getStringOrNull(cur, "country");
        if (country != null) {
            place.setCountry(country);
        }
        final String isoCountryCode = getStringOrNull(cur, "iso_country_code");
        if (isoCountryCode != null) {
            place.setIsoCountryCode(isoCountryCode);
        }
        final String formattedAddress = getStringOrNull(cur, "formatted_address");
        if (formattedAddress != null) {
            place.setFormattedAddress(formattedAddress);
        }
        // A NULL coordinate leaves the NaN default, so hasLatitude stays false for rows saved
        // without coordinates.
        index = cur.getColumnIndex("latitude");
        if (!cur.isNull(index)) {
            place.setLatitude(cur.getDouble(index));
        }
        index = cur.getColumnIndex("longitude");
        if (!cur.isNull(index)) {
            place.setLongitude(cur.getDouble(index));
        }
        // setPlaceName sanitizes again on load, so a stored name that fails NAME_PATTERN comes
        // back altered.
        final String placeName = getStringOrNull(cur, "place_name");
        if (placeName != null) {
            place.setPlaceName(placeName);
        }
        final String state = getStringOrNull(cur, "state");
        if (state != null) {
            place.setState(state);
        }
        final String street = getStringOrNull(cur, "street");
        if (street != null) {
            place.setStreet(street);
        }
        final String timeZoneName = getStringOrNull(cur, "timezone_name");
        if (timeZoneName != null) {
            place.setTimeZoneName(timeZoneName);
        }
        final String vicinity = getStringOrNull(cur, "vicinity");
        if (vicinity != null) {
            place.setVicinity(vicinity);
        }
        final String zipCode = getStringOrNull(cur, "zipcode");
        if (zipCode != null) {
            place.setZipCode(zipCode);
        }
    }
}
