/*
 * Stores meals as two linked rows: a notes row, handled by the base NoteDao, and a meals row keyed
 * by note_id. Restaurant and cuisine data also travels as a JSON string in the note's application
 * data. Local saves go through saveMeal, which writes that JSON from the meal's place metadata,
 * then inserts or updates both rows and saves the place in one transaction. Sync runs the other
 * way: insertSyncNote and syncUpdate turn the JSON of incoming notes into meals columns, and
 * fetchContent downloads and parses content to rebuild photo order and captions. Reads rebuild a
 * Meal from both rows through readNote and populateMeal.
 */
package com.evernote.food.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.client.dao.ClientException;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.Resource;
import com.evernote.client.dao2.DirtyState;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.NoteTagDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.engine.CountTask;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;
import com.evernote.client.sync.engine.SyncStep;
import com.evernote.food.sync.FoodSyncTracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Works only over a client DAO that is also a MealDatabase, which supplies the Food notebook guid,
 * the place repository and sync state used throughout.
 */
public final class MealDao extends NoteDao {
    /**
     * The same object as the client DAO given to the constructor, kept under its meal-specific
     * type so those extra helpers can be called without casting again.
     */
    private MealDatabase mealDatabase;

    @Override
    public final String getTypeName() {
        return "Food.Meal";
    }

    /**
     * Removes the base note data before this method opens its transaction. It then deletes the
     * meals row and, when a meal row was found, that meal's photos, all in one transaction. A
     * delete count other than one is only logged, so a note with no meals row still finishes
     * expunging.
     */
    @Override
    protected final void expungeNote(SQLiteDatabase database, long noteId) {
        super.expungeNote(database, noteId);
        String[] ids = new String[]{Long.toString(noteId)};
        database.beginTransaction();
        try {
            // Must run before the delete below; once the row is gone the meal id can no longer be
            // found and the photo removal would be skipped.
            long mealId = findMealId(database, noteId);
            int deleteCount = database.delete("meals", "note_id=?", ids);
            if (deleteCount != 1) {
                Log.e("MealDao", "Expected to delete a single meal for note id " + noteId + " but instead deleted " + deleteCount);
            }
            // -1 means no meals row existed. A row whose meal_id is NULL yields 0, and that still
            // goes on to photo removal.
            if (mealId != -1) {
                mealDatabase.getMealSyncState();
                DaoLocks.removeMealPhotos(database, mealId, noteId);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the meal_id of the first matching meals row, 0 when that column is NULL, or -1 when
     * no row matches. Example: note 17 with a row holding meal_id 5 gives 5, and note 18 with no
     * row gives -1.
     */
    private static long findMealId(SQLiteDatabase database, long noteId) {
        Cursor cursor = null;
        try {
            cursor = database.query("meals", new String[]{"meal_id"}, "note_id=?", new String[]{Long.toString(noteId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("meal_id");
                // A NULL meal_id reads as 0 so callers can tell a present row from the -1 no-row
                // case.
                return cursor.isNull(columnIndex) ? 0 : cursor.getLong(columnIndex);
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The client DAO doubles as the MealDatabase; passing any other AndroidClientDao makes the
     * cast throw ClassCastException before the DAO is usable.
     */
    public MealDao(AndroidClientDao clientDao) {
        super(clientDao);
        this.mealDatabase = (MealDatabase) clientDao;
    }

    /**
     * Returns the new SQLite row id, which saveMeal stores as the meal's id. insertOrThrow raises
     * an exception on a failed insert instead of returning -1.
     */
    private static long insertMeal(SQLiteDatabase database, Meal meal) {
        return database.insertOrThrow("meals", null, toMealValues(meal));
    }

    /**
     * Rewrites the meals row whose meal_id matches, inside its own transaction, which nests into
     * the caller's when one is open. Exactly one row must change: zero throws SQLException and
     * more than one throws IllegalStateException. Either way the transaction ends unmarked, so the
     * change is rolled back. setContentClass runs first so the meal's attributes carry the meal
     * content class for the note update that callers run next.
     */
    private void updateMeal(SQLiteDatabase database, Meal meal) throws SQLException {
        database.beginTransaction();
        try {
            setContentClass(meal);
            ContentValues values = toMealValues(meal);
            String[] ids = new String[]{Long.toString(meal.getMealId())};
            int updateCount = database.update("meals", values, "meal_id=?", ids);
            if (updateCount <= 0) {
                throw new SQLException("Failed update of meal " + ids[0]);
            } else if (updateCount > 1) {
                throw new IllegalStateException("Multiple rows updated, meal: " + ids[0]);
            } else {
                // A missing tag DAO aborts the update. Tag links are replaced only when the meal
                // has tags, so a meal with none leaves its stored links as they were.
                NoteTagDao dao = dbHelper.getNoteTagDao();
                if (dao == null) {
                    throw new IllegalStateException("Note/Tag DAO required");
                } else if (meal.hasTags()) {
                    dao.setTagIds(database, meal.getNoteId(), meal.getTagIterator());
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Loads the note and, when it is a Meal, hands it to stampMeal. A missing note or a plain
     * ClientNote raises an Exception. Every failure, checked or not, is rethrown unwrapped through
     * sneakyThrow, so callers receive the original exception type even though this method declares
     * none.
     */
    public final void markNoteAsNew(long noteId) {
        try {
            ClientNote note = getNoteById(noteId);
            if ((note != null) && (note instanceof Meal)) {
                Meal meal = (Meal) note;
                stampMeal(meal);
                return;
            }

            throw new Exception("Attempt to delete something that is not a meal " + noteId);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void stampMeal(Meal meal) throws MediaStateException {
        // Deleted: inactive with a deleted time (the list skips it; updateNote marks it dirty for sync).
        meal.setActive(false);
        // The time is whole seconds expressed in milliseconds: 12345 ms becomes 12000.
        meal.setDeleted((System.currentTimeMillis() / 1000) * 1000);
        super.updateNote(meal);
    }

    /**
     * Builds the note-row values through the base class, then trims them for meals that already
     * exist in the meals table. Notes that are not Meals get the base values unchanged.
     */
    @Override
    protected final ContentValues buildContentValues(SQLiteDatabase database, Note note, boolean forInsert) throws SQLException {
        ContentValues values = super.buildContentValues(database, note, forInsert);
        if (note instanceof Meal) {
            Meal meal = (Meal) note;
            // A stored meal without a guid or usn of its own keeps the columns untouched
            if (meal.hasMealId() && !meal.hasGuid()) {
                values.remove("guid");
            }
            // usn is also left out when the meal carries usn 0. For example, saving an existing
            // meal whose usn is 0 writes every other column but keeps the stored usn.
            if (meal.hasMealId() && (!meal.hasUsn() || note.getUpdateSequenceNum() == 0)) {
                values.remove("usn");
            }
        }
        return values;
    }

    /**
     * The meal JSON is written into the attributes before the transaction opens, so the note row
     * built later carries it. An existing meal saves its changed photos, then its meals row, then
     * its note row. A new meal gets its notebook and content class, then its note row, then its
     * meals row, which comes last because toMealValues reads the meal's note id. Everything
     * commits or rolls back together, and the meal id is returned.
     */
    public final long saveMeal(Meal meal) throws ClientException, IOException, NoSuchAlgorithmException, SQLException {
        writeMealJson(meal);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            if (meal.hasMealId()) {
                // Each changed photo is saved on its own; a failure is logged and skipped, so one
                // bad photo does not stop the meal itself from saving.
                List changedPhotos = meal.takeChangedPhotos();
                for (Iterator it = changedPhotos.iterator(); it.hasNext(); ) {
                    MealPhoto photo = (MealPhoto) it.next();
                    try {
                        mealDatabase.getMealSyncState();
                        DaoLocks.savePhoto(database, photo);
                    } catch (Exception e) {
                        Log.e("MealDao", "Error updating photo " + photo, e);
                    }
                }
                updateMeal(database, meal);
                super.updateNote(database, meal);

            } else {
                // A non-empty guid returned here, the Food notebook's, becomes the meal's notebook
                // before the note row is written.
                String savedGuid = null;
                savedGuid = mealDatabase.getFoodNotebookGuid(database);
                if (!TextUtils.isEmpty(savedGuid)) {
                    meal.setNotebookGuid(savedGuid);
                }
                setContentClass(meal);
                String content = meal.toEnml();
                super.saveNewNote(database, meal, content);

                long mealId = insertMeal(database, meal);
                meal.setMealId(mealId);
                // Registers the new meal in the current sync set. It is marked tracked only when
                // its dirty state is exactly DIRTY, while readNote tracks any state other than
                // CLEAN.
                FoodSyncTracker.getCurrentSyncSet().setTracked(mealId, meal.getDirtyState() == DirtyState.DIRTY);

            }
            // update (cache) the place info of the meal
            if (meal.getMetadata().isValid()) {
                CustomPlaceRepository cpRepository = mealDatabase.getPhotoStore();
                CustomPlaceRepository.save(database, meal.getMetadata());
            }

            database.setTransactionSuccessful();
            return meal.getMealId();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Stamps the meal content class, creating attributes when the meal has none. The create and
     * update iterators select notes whose content_class starts with this same string.
     */
    private static void setContentClass(Meal meal) {
        if (!meal.hasAttributes()) {
            NoteAttributes attributes = new NoteAttributes();
            meal.setAttributes(attributes);
            attributes.setContentClass("evernote.food.meal");
            return;
        }
        meal.getAttributes().setContentClass("evernote.food.meal");
    }

    @Override
    public final ClientNote getNoteById(long noteId) throws MediaStateException, ClientException {
        // Uses the writable database handle for the lookup.
        return getNoteById(dbHelper.getWritableDatabase(), noteId);
    }

    @Override
    public final ClientNote getNoteById(SQLiteDatabase database, long noteId) throws MediaStateException, ClientException {
        Cursor cursor = null;
        try {
            cursor = database.query("notes", null, "_id=?", new String[]{Long.toString(noteId)}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            ClientNote note = readNote(database, cursor, true, true, true, true);
            return note;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public final ClientNote getNoteByGuid(String guid) throws MediaStateException, ClientException {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("notes", null, "guid=?", new String[]{guid}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            ClientNote note = readNote(database, cursor, true, true, true, true);
            return note;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills the meal from the meals row for its note id. With no such row the meal is left
     * untouched, and with several only the first is used.
     */
    public static void loadMeal(SQLiteDatabase database, Meal meal) {
        String[] meal_id = new String[]{"" + meal.getNoteId()};
        Cursor cursor = null;
        try {
            cursor = database.query("meals", null, "note_id=?", meal_id, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                populateMeal(meal, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public final ClientNote readNote(SQLiteDatabase database, Cursor cursor, boolean includeContent, boolean includeResources, boolean includeTags, boolean includeAttributes) throws MediaStateException, ClientException {
        Cursor mealCursor = null;
        try {
            mealCursor = database.query("meals", null, "note_id=?", new String[]{Long.toString(cursor.getLong(cursor.getColumnIndexOrThrow("_id")))}, null, null, null);
            ClientNote meal;
            if (mealCursor == null || !mealCursor.moveToFirst()) {
                meal = new ClientNote();
                fillNoteFromCursor(database, meal, cursor, true, true, true, true);
                return meal;
            }
            meal = new Meal();
            fillNoteFromCursor(database, meal, cursor, true, true, true, true);
            populateMeal((Meal) meal, mealCursor);
            if (((Meal) meal).hasMealId()) {
                // Tracked when the meal has any dirty state other than CLEAN; a meal without a
                // meal id is not registered at all.
                FoodSyncTracker.getCurrentSyncSet().setTracked(((Meal) meal).getMealId(), ((Meal) meal).getDirtyState() != DirtyState.CLEAN);
            }
            return meal;
        } finally {
            if (mealCursor != null) {
                mealCursor.close();
            }
        }
    }

    /**
     * Lists meals whose note has no deleted time (NULL or 0) and whose created value is not -1,
     * newest first. Returns null rather than an empty list when nothing matches, because
     * queryMeals creates the list only on the first row.
     */
    public final List listRecentMeals() throws MediaStateException, ClientException {
        return queryMeals("SELECT meals.note_id FROM meals INNER JOIN notes ON notes._id=meals.note_id WHERE (notes.deleted IS NULL OR notes.deleted=0) AND created != -1 ORDER BY created DESC");
    }

    /**
     * Replaces the contents of both collections with at most the two best-ranked cached places
     * within 10 km of the given point. It appends every cached place, measures straight-line
     * distance to each, keeps those in range, sorts the distance-place pairs with ScoreComparator,
     * then clears both collections and refills them from the top two. Example: places at 300 m, 2
     * km and 12 km leave the first two, in the comparator's order.
     */
    public final void filterNearbyRestaurants(List<String> places, Map<String, CustomPlace> placesPoint, double mylat, double mylng) {
        collectRestaurants(places, placesPoint);
        List<Pair<Float, CustomPlace>> placesSorted = new ArrayList<Pair<Float, CustomPlace>>();
        // The empty provider string is only a label; the location exists just to hold the caller's
        // coordinates for distanceTo.
        Location me = new Location("");
        me.setLatitude(mylat);
        me.setLongitude(mylng);

        for (String restaurant : places) {
            CustomPlace restaurantPoint = placesPoint.get(restaurant);
            Location restaurantLocation = restaurantPoint.toLocation();
            // A place without a location gets Float.MAX_VALUE, which fails the 10 km test below
            // and so is dropped.
            float meters = restaurantLocation == null ? Float.MAX_VALUE : me.distanceTo(restaurantLocation);
            // keep places within 10 km
            if (meters <= 10000.0F) {
                placesSorted.add(new Pair<Float, CustomPlace>(meters, restaurantPoint));
            }
        }
        Collections.sort(placesSorted, new ScoreComparator(this));
        // Both inputs are cleared only after sorting, since the loop above still reads
        // placesPoint.
        places.clear();
        placesPoint.clear();
        // Keeps two entries at most, or fewer when fewer were in range. Two places sharing a name
        // end up as one map entry.
        for (int i = 0; i < Math.min(placesSorted.size(), 2); i++) {
            CustomPlace restaurant = placesSorted.get(i).second;
            places.add(restaurant.getPlaceName());
            placesPoint.put(restaurant.getPlaceName(), restaurant);
        }
    }

    /**
     * Appends each stored place's name to the list and maps the name to the place. A later place
     * with the same name replaces the earlier one in the map, but both names stay in the list. Any
     * exception is caught without logging, leaving whatever was added before it.
     */
    public final void collectRestaurants(List<String> places, Map<String, CustomPlace> placesPoint) {
        try {
            CustomPlaceRepository customPlaceRepository = mealDatabase.getPhotoStore();
            List<CustomPlace> locations = customPlaceRepository.listAll();

            for (CustomPlace placeMetadta : locations) {
                places.add(placeMetadta.getPlaceName());
                placesPoint.put(placeMetadta.getPlaceName(), placeMetadta);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void insertSyncNote(Note note) throws MediaStateException, SQLException, JSONException {
        Log.d("MealDao", "syncCreate() note=" + note.getGuid());
        ContentValues mealValues = mealValuesOf(note);
        if (mealValues != null) {
            SQLiteDatabase database = dbHelper.getSyncDatabase();
            database.beginTransaction();
            try {
                // note_id is added last because it is known only once the base insert returns the
                // new notes row id.
                mealValues.put("note_id", Long.valueOf(super.insertSyncNote(database, note)));
                database.insertOrThrow("meals", null, mealValues);
                // update (cache) the place info of the meal
                CustomPlace customPlaceUsn = customPlaceOf(note);
                if (customPlaceUsn != null && customPlaceUsn.isValid()) {
                    CustomPlaceRepository cpRepository = mealDatabase.getPhotoStore();
                    CustomPlaceRepository.save(database, customPlaceUsn);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override
    public final void syncUpdate(Note note) throws MediaStateException, SQLException, JSONException {
        SQLiteDatabase database = dbHelper.getSyncDatabase();
        database.beginTransaction();
        try {
            ClientNote clientNote = syncUpdate(database, note);
            ContentValues mealValues = mealValuesOf(clientNote);
            if (mealValues != null && mealValues.size() > 0) {
                // Keys absent from the values are not touched, so columns the JSON does not
                // mention keep their stored values.
                database.update("meals", mealValues, "note_id=?", new String[]{"" + clientNote.getNoteId()});
                // update (cache) the place info of the meal
                CustomPlace customPlaceUsn = customPlaceOf(note);
                if (customPlaceUsn != null && customPlaceUsn.isValid()) {
                    CustomPlaceRepository cpRepository = mealDatabase.getPhotoStore();
                    CustomPlaceRepository.save(database, customPlaceUsn);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Copies a JSON member into a column only when the member exists. An absent member leaves the
     * column out of the values entirely, which on update keeps the stored value.
     */
    private static void putJsonString(ContentValues values, JSONObject json, String key, String jsonName) throws JSONException {
        if (json.has(jsonName)) {
            values.put(key, json.getString(jsonName));
        }
    }

    /**
     * The member is read as text and then parsed, so both 48.5 and "48.5" give 48.5. Text that is
     * not a number throws NumberFormatException, not JSONException.
     */
    private static void putJsonDouble(ContentValues values, JSONObject json, String key, String jsonName) throws JSONException {
        if (json.has(jsonName)) {
            values.put(key, Double.valueOf(Double.parseDouble(json.getString(jsonName))));
        }
    }

    /**
     * Builds a place from the restaurantDetails object of the meal JSON. Returns null when the
     * JSON is missing, and an empty place when restaurantDetails is absent; callers check isValid
     * before saving it. Cuisine here comes from the first element of the top-level cuisine array,
     * not from the array nested in restaurantDetails.
     */
    private static CustomPlace customPlaceOf(Note note) throws JSONException {
        CustomPlace customPlace = new CustomPlace();
        JSONObject usn = readMealJson(note.getAttributes());
        if (usn == null) {
            Log.e("MealDao", "Can't get json for " + note.getTitle());
            return null;
        }
        JSONObject restaurantDetails = usn.optJSONObject("restaurantDetails");
        if (restaurantDetails == null) {
            Log.e("MealDao", "No restaurantDetails in meal: " + note);
            return customPlace;
        }
        // optString yields an empty string for a missing member, so emptyToNull makes absent and
        // blank values look the same: both become null.
        customPlace.setCity(emptyToNull(restaurantDetails.optString("city")));
        customPlace.setCountry(emptyToNull(restaurantDetails.optString("country")));
        customPlace.setIsoCountryCode(emptyToNull(restaurantDetails.optString("isoCountryCode")));
        customPlace.setPlaceWebSite(emptyToNull(restaurantDetails.optString("placeWebsite")));
        customPlace.setFormattedAddress(emptyToNull(restaurantDetails.optString("formattedAddress")));
        customPlace.setGoogleId(emptyToNull(restaurantDetails.optString("googleId")));
        customPlace.setGoogleReference(emptyToNull(restaurantDetails.optString("googleReference")));
        // Coordinates are set only when present. getDouble also accepts numeric strings and throws
        // JSONException for anything else.
        if (restaurantDetails.has("latitude")) {
            customPlace.setLatitude(restaurantDetails.getDouble("latitude"));
        }
        if (restaurantDetails.has("longitude")) {
            customPlace.setLongitude(restaurantDetails.getDouble("longitude"));
        }
        customPlace.setMealLocationAsEnteredByHumanBeing(emptyToNull(restaurantDetails.optString("mealLocationAsEnteredByHumanBeing")));
        customPlace.setName(emptyToNull(restaurantDetails.optString("name")));
        customPlace.setPlaceName(emptyToNull(restaurantDetails.optString("placeName")));
        customPlace.setState(emptyToNull(restaurantDetails.optString("state")));
        customPlace.setStreet(emptyToNull(restaurantDetails.optString("street")));
        customPlace.setTimeZoneName(emptyToNull(restaurantDetails.optString("timeZoneName")));
        customPlace.setUrl(emptyToNull(restaurantDetails.optString("url")));
        customPlace.setVicinity(emptyToNull(restaurantDetails.optString("vicinity")));
        customPlace.setZipCode(emptyToNull(restaurantDetails.optString("zipCode")));

        JSONArray cuisines = usn.optJSONArray(CuisineColumns.CUISINE);
        if (cuisines != null && cuisines.length() > 0) {
            JSONObject cuisine = cuisines.getJSONObject(0);
            customPlace.setCuisineId(emptyToNull(cuisine.optString(CuisineColumns.CUISINE_ID)));
            customPlace.setCuisineName(emptyToNull(cuisine.optString(CuisineColumns.CUISINE_NAME)));
        }
        return customPlace;
    }

    /**
     * Whitespace-only text counts as empty: "  " gives null, while " a " is returned as is,
     * untrimmed.
     */
    private static String emptyToNull(String value) {
        if (value == null) {
            return null;
        }
        return value.trim().length() == 0 ? null : value;
    }

    /**
     * Maps the note's place attributes and its meal JSON to meals-table columns. Returns an empty
     * ContentValues, never null, when the JSON is missing. Order matters: place_name, latitude and
     * longitude from the attributes go in first. The same keys from restaurantDetails then
     * overwrite them when that object has them.
     */
    private ContentValues mealValuesOf(Note note) throws JSONException {
        NoteAttributes evernoteNoteAttributes = note.getAttributes();
        JSONObject json = readMealJson(evernoteNoteAttributes);
        ContentValues guid = new ContentValues(32);
        if (json == null) {
            Log.e("MealDao", "Can't get json for " + note.getTitle());
        } else {
            if (evernoteNoteAttributes.isSetPlaceName()) {
                guid.put("place_name", evernoteNoteAttributes.getPlaceName());
            }
            if (evernoteNoteAttributes.isSetLatitude()) {
                guid.put("latitude", Double.valueOf(evernoteNoteAttributes.getLatitude()));
            }
            if (evernoteNoteAttributes.isSetLongitude()) {
                guid.put("longitude", Double.valueOf(evernoteNoteAttributes.getLongitude()));
            }
            Log.d("MealDao", "syncCreate() json=" + json);
            putRestaurantDetails(note, json, guid);
            putCuisine(json, guid);
        }
        return guid;
    }

    /**
     * Uses only the first element of the top-level cuisine array, storing its id and name in
     * cuisine and cuisine_name. An absent or empty array adds nothing.
     */
    private static void putCuisine(JSONObject json, ContentValues guid) throws JSONException {
        JSONArray cuisineArray = json.optJSONArray(CuisineColumns.CUISINE);
        if (cuisineArray != null && cuisineArray.length() != 0) {
            JSONObject cuisine = cuisineArray.getJSONObject(0);
            putJsonString(guid, cuisine, "cuisine", CuisineColumns.CUISINE_ID);
            putJsonString(guid, cuisine, "cuisine_name", CuisineColumns.CUISINE_NAME);
        }
    }

    /**
     * Copies each known restaurantDetails member into its column under the table's name, for
     * example mealLocationAsEnteredByHumanBeing into human_location. The cuisine array nested
     * inside restaurantDetails fills the separate place_cuisine columns. Without restaurantDetails
     * nothing is added and an error is logged.
     */
    private static void putRestaurantDetails(Note note, JSONObject json, ContentValues guid) throws JSONException {
        if (json.has("restaurantDetails")) {
            JSONObject restaurantDetails = json.getJSONObject("restaurantDetails");
            putJsonString(guid, restaurantDetails, "city", "city");
            putJsonString(guid, restaurantDetails, "country", "country");
            putJsonString(guid, restaurantDetails, "iso_country_code", "isoCountryCode");
            putJsonString(guid, restaurantDetails, "place_web_site", "placeWebsite");
            putJsonString(guid, restaurantDetails, "formatted_address", "formattedAddress");
            putJsonString(guid, restaurantDetails, "googleid", "googleId");
            putJsonString(guid, restaurantDetails, "google_reference", "googleReference");
            putJsonDouble(guid, restaurantDetails, "latitude", "latitude");
            putJsonDouble(guid, restaurantDetails, "longitude", "longitude");
            putJsonString(guid, restaurantDetails, "human_location", "mealLocationAsEnteredByHumanBeing");
            putJsonString(guid, restaurantDetails, "name", "name");
            putJsonString(guid, restaurantDetails, "place_name", "placeName");
            putJsonString(guid, restaurantDetails, "state", "state");
            putJsonString(guid, restaurantDetails, "street", "street");
            putJsonString(guid, restaurantDetails, "timezone_name", "timeZoneName");
            putJsonString(guid, restaurantDetails, "url", "url");
            putJsonString(guid, restaurantDetails, "vicinity", "vicinity");
            putJsonString(guid, restaurantDetails, "zipcode", "zipCode");
            JSONArray cuisineArray = restaurantDetails.optJSONArray(CuisineColumns.CUISINE);
            if (cuisineArray != null && cuisineArray.length() > 0) {
                JSONObject cuisine = cuisineArray.getJSONObject(0);
                putJsonString(guid, cuisine, "place_cuisine_id", CuisineColumns.CUISINE_ID);
                putJsonString(guid, cuisine, "place_cuisine_name", CuisineColumns.CUISINE_NAME);
                return;
            }
            return;
        }
        Log.e("MealDao", "Can't get restaurant details in json for " + note.getTitle());
    }

    /**
     * Rebuilds the meal JSON from the place metadata and the meal's cuisine and stores it as text
     * in the note's application data. It also copies place name and coordinates into the standard
     * note attributes. Missing attributes, application data or full map are created on the way.
     * Any earlier JSON under the key is replaced, not merged. A JSONException is logged and the
     * meal keeps whatever was set before the failure.
     */
    private void writeMealJson(Meal meal) {
        try {
            CustomPlace metadata = meal.getMetadata();
            JSONObject restaurantDetails = restaurantToJson(metadata);
            JSONArray cuisineArray = buildCuisineArray(meal);
            JSONObject json = new JSONObject();
            json.put("restaurantDetails", restaurantDetails);
            if (cuisineArray != null) {
                json.put(CuisineColumns.CUISINE, cuisineArray);
            }
            if (!meal.hasAttributes()) {
                meal.setAttributes(new NoteAttributes());
            }
            NoteAttributes attributes = meal.getAttributes();
            if (!attributes.isSetApplicationData()) {
                attributes.setApplicationData(new com.evernote.edam.type.LazyMap());
            }
            if (!attributes.getApplicationData().isSetFullMap()) {
                attributes.getApplicationData().setFullMap(new HashMap());
            }
            Map<String, String> appMap = attributes.getApplicationData().getFullMap();
            if (appMap.containsKey("evernote.food.MealJSON")) {
                String existingJson = appMap.get("evernote.food.MealJSON");
            }
            // Stored as a string because the full map holds string values; readMealJson parses it
            // back with new JSONObject.
            appMap.put("evernote.food.MealJSON", json.toString());
            // Attribute place fields are overwritten only when the metadata has them, so an unset
            // value leaves the attribute's earlier value in place.
            if (metadata.hasPlaceName()) {
                attributes.setPlaceName(metadata.getPlaceName());
            }
            if (metadata.hasLatitude()) {
                attributes.setLatitude(metadata.getLatitude());
            }
            if (metadata.hasLongitude()) {
                attributes.setLongitude(metadata.getLongitude());
            }
            attributes.setSourceApplication("food.android");
        } catch (JSONException e) {
            Log.e("MealDao", "Can't set json from note attributes", e);
        }
    }

    /**
     * Returns null when the meal has no cuisine id, so writeMealJson leaves the cuisine member
     * out. Otherwise it returns a one-element array with the id and, when set, the name.
     */
    private static JSONArray buildCuisineArray(Meal meal) throws JSONException {
        JSONArray jSONArray = null;
        if (meal.hasCuisineId()) {
            jSONArray = new JSONArray();
            JSONObject cuisine = new JSONObject();
            putStringIf(cuisine, meal.hasCuisineId(), meal.getCuisineId(), CuisineColumns.CUISINE_ID);
            putStringIf(cuisine, meal.hasCuisineName(), meal.getCuisineName(), CuisineColumns.CUISINE_NAME);
            jSONArray.put(cuisine);
        }
        return jSONArray;
    }

    /**
     * Writes only the metadata fields that are set, under the same keys putRestaurantDetails and
     * customPlaceOf read back. The place's own cuisine is nested here as a one-element array,
     * separate from the meal's cuisine at the JSON's top level.
     */
    private static JSONObject restaurantToJson(CustomPlace metadata) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        putStringIf(jsonObject, metadata.hasCity(), metadata.getCity(), "city");
        putStringIf(jsonObject, metadata.hasCountry(), metadata.getCountry(), "country");
        putStringIf(jsonObject, metadata.hasIsoCountryCode(), metadata.getIsoCountryCode(), "isoCountryCode");
        if (metadata.hasCuisineId()) {
            JSONObject jSONObject = new JSONObject();
            putStringIf(jSONObject, metadata.hasCuisineId(), metadata.getCuisineId(), CuisineColumns.CUISINE_ID);
            putStringIf(jSONObject, metadata.hasCuisineName(), metadata.getCuisineName(), CuisineColumns.CUISINE_NAME);
            JSONArray jSONArray = new JSONArray();
            jSONArray.put(jSONObject);
            jsonObject.put(CuisineColumns.CUISINE, jSONArray);
        }
        putStringIf(jsonObject, metadata.hasFormattedAddress(), metadata.getFormattedAddress(), "formattedAddress");
        putStringIf(jsonObject, metadata.hasGoogleId(), metadata.getGoogleId(), "googleId");
        putStringIf(jsonObject, metadata.hasGoogleReference(), metadata.getGoogleReference(), "googleReference");
        putDoubleIf(jsonObject, metadata.hasLatitude(), metadata.getLatitude(), "latitude");
        putDoubleIf(jsonObject, metadata.hasLongitude(), metadata.getLongitude(), "longitude");
        putStringIf(jsonObject, metadata.hasMealLocationAsEnteredByHumanBeing(), metadata.getMealLocationAsEnteredByHumanBeing(), "mealLocationAsEnteredByHumanBeing");
        putStringIf(jsonObject, metadata.hasName(), metadata.getName(), "name");
        putStringIf(jsonObject, metadata.hasPlaceName(), metadata.getPlaceName(), "placeName");
        putStringIf(jsonObject, metadata.hasState(), metadata.getState(), "state");
        putStringIf(jsonObject, metadata.hasStreet(), metadata.getStreet(), "street");
        putStringIf(jsonObject, metadata.hasTimeZoneName(), metadata.getTimeZoneName(), "timeZoneName");
        putStringIf(jsonObject, metadata.hasUrl(), metadata.getUrl(), "url");
        putStringIf(jsonObject, metadata.hasVicinity(), metadata.getVicinity(), "vicinity");
        putStringIf(jsonObject, metadata.hasZipCode(), metadata.getZipCode(), "zipCode");
        putStringIf(jsonObject, metadata.hasPlaceWebSite(), metadata.getPlaceWebSite(), "placeWebsite");
        return jsonObject;
    }

    /**
     * Puts the value only when the flag is true. Per org.json, putting a null value under a key
     * removes that key instead of storing null.
     */
    private static void putStringIf(JSONObject json, boolean containsKey, String str, String key) throws JSONException {
        if (containsKey) {
            json.put(key, str);
        }
    }

    /**
     * JSONObject.put with a double throws JSONException for NaN or infinite values, so a bad
     * coordinate aborts the whole JSON build.
     */
    private static void putDoubleIf(JSONObject json, boolean containsKey, double d, String key) throws JSONException {
        if (containsKey) {
            json.put(key, d);
        }
    }

    /**
     * Returns null, after logging, when any step from the attributes down to the meal JSON key is
     * missing. A stored string that is not a JSON object throws JSONException to the caller.
     */
    private static JSONObject readMealJson(NoteAttributes attributes) throws JSONException {
        if (attributes == null || attributes.getApplicationData() == null || attributes.getApplicationData().getFullMap() == null || !attributes.getApplicationData().getFullMap().containsKey("evernote.food.MealJSON")) {
            Log.e("MealDao", "Can't get json from note attributes");
            return null;
        }
        String json = attributes.getApplicationData().getFullMap().get("evernote.food.MealJSON");
        return new JSONObject(json);
    }

    @Override
    public final void syncCreate2(Object entity) throws MediaStateException, SQLException, JSONException {
        // The entity must be an Note, or the cast throws ClassCastException.
        insertSyncNote((Note) entity);
    }

    @Override
    public final void syncUpdate(Object entity, String source) throws MediaStateException, SQLException, JSONException {
        syncUpdate((Note) entity);
    }

    @Override
    public final boolean isExpunged(Object entity) {
        return false;
    }

    @Override
    public final long createForwardReference(SQLiteDatabase database, String guid) throws SQLException {
        long noteId = super.createForwardReference(database, guid);
        ContentValues values = new ContentValues(1);
        values.put("note_id", Long.valueOf(noteId));
        if (database.insert("meals", null, values) < 0) {
            throw new SQLException("Failed create of forward reference: " + values);
        }
        return noteId;
    }

    @Override
    public final InputStream openContentStream(long noteId) {
        throw new UnsupportedOperationException("InputStream for Food.Meal");
    }

    @Override
    @lombok.SneakyThrows
    public final void fetchContent(String guid) throws ClientException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        Log.d("MealDao", "downloadContent guid=" + guid + " =========================");
        ClientNote note = getNoteByGuid(guid);
        Meal meal = note instanceof Meal ? (Meal) note : null;
        if (meal == null || !meal.hasNoteId()) {
            Log.d("MealDao", "Got client note: " + note);
            throw new ClientException("Note.guid", guid);
        }

        LoginInfo loginInfo = dbHelper.getLoginInfo();
        File content = new File(loginInfo.getDataDir());
        SessionNoteStore nstore = SessionManager.getInstance().getSession(loginInfo).getNoteStore();
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        try {
            writeContent(database, nstore, content, guid, meal.getNoteId(), false);
        } finally {
            // The note-store connection is closed whether or not the download succeeds.
            nstore.disconnect();
        }

        LinkedHashMap<String, String> mediaCaptions;

        try {
            EnmlXPathParser parser = new EnmlXPathParser();
            MealParser mealParser = new MealParser(parser);
            mediaCaptions = mealParser.parse(getContentFile(loginInfo, meal.getNoteId()).getAbsolutePath(), meal);
        } finally {
            // The content file is deleted whether or not parsing succeeds.
            deleteContentFile(meal.getNoteId());
        }

        List<MealPhoto> mealPhotos = new ArrayList<MealPhoto>();
        if (meal.hasResources()) {
            HashMap<String, Resource> hashList = new HashMap<String, Resource>();

            // resources keyed by the hex form of their body hash
            for (com.evernote.edam.type.Resource resource : meal.getResources()) {
                hashList.put(com.evernote.codec.HexUtil.toHex(resource.getData().getBodyHash()), (Resource) resource);
            }

            int order = 0;
            // Photo order follows the caption map's insertion order, which the LinkedHashMap keeps
            // as parsed. A caption whose hash matches no resource is skipped without using up an
            // order number. Example: captions for hashes A, X, B with X unknown give A order 0 and
            // B order 1.
            for (Object o : mediaCaptions.keySet()) {
                String key = (String) o;
                Resource resource = hashList.get(key);
                if (resource != null) {
                    MealPhoto photo;
                    if (resource instanceof MealPhoto) {
                        photo = (MealPhoto) resource;
                    } else {
                        photo = new MealPhoto(resource);
                    }
                    // Each matched photo is bound to this meal's id and gets its caption from the
                    // parsed content, replacing what it held before.
                    photo.setMealIdValue(meal.getMealId());
                    photo.setOrder(order);
                    photo.setCaption(mediaCaptions.get(key));
                    mealPhotos.add(photo);
                    order++;
                }
            }
        }

        boolean success = false;
        database.beginTransaction();
        try {
            mealDatabase.getMealSyncState();
            updateMeal(database, meal);

            for (MealPhoto photo : mealPhotos) {
                // A photo that already has an id is updated; a new one is inserted and takes the
                // returned id.
                if (photo.hasPhotoId()) {
                    DaoLocks.savePhoto(database, photo);
                } else {
                    photo.setPhotoId(DaoLocks.insertPhoto(database, photo));
                }
            }
            success = true;
            database.setTransactionSuccessful();
        } catch (Throwable t) {
            database.endTransaction();

            if (success) {
                updateStatus(database, meal.getNoteId(), 4);
            } else {
                updateStatus(database, meal.getNoteId(), 2);
            }
            throw t;
        }
        database.endTransaction();
        updateStatus(database, meal.getNoteId(), 4);
    }

    @Override
    public final SyncStep newSyncIterator() throws MediaStateException {
        return new MealGuidIterator(this);
    }

    @Override
    public final CountTask expungeIterator() {
        return null;
    }

    @Override
    public final MeasureTask updateIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException {
        String table = "notes";
        String[] columns = null;
        String selection = "(usn>0 AND dirty!=0) AND (content_class LIKE " + DatabaseUtils.sqlEscapeString("evernote.food.meal%") + ")";
        String[] strArr = null;
        String str = null;
        EnmlXPathParser parser = new EnmlXPathParser();
        Cursor cursor = dbHelper.getWritableDatabase().query(table, columns, selection, strArr, str, str, str);
        return chain(new MealCursorIterator(cursor, mealDatabase, new MealParser(parser)), false);
    }

    @Override
    public final FetchTask createIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException {
        String table = "notes";
        String[] columns = null;
        String selection = "(usn=0 AND dirty!=0) AND (content_class LIKE " + DatabaseUtils.sqlEscapeString("evernote.food.meal%") + ")";
        String[] strArr = null;
        String str = null;
        Cursor cursor = dbHelper.getWritableDatabase().query(table, columns, selection, strArr, str, str, str);
        EnmlXPathParser parser = new EnmlXPathParser();
        return chain(new MealCursorReader(cursor, mealDatabase, new MealParser(parser)), true);
    }

    // Clipped recipes (food.dao.NoteDao) go up after the meals.
    private TaskChain chain(com.evernote.client.sync.engine.SyncTask meals, boolean creates) throws MediaStateException, ParserConfigurationException, XPathExpressionException {
        // A recipe DAO is made on every call over the same MealDatabase; creates chooses its
        // createIterator, otherwise its updateIterator is used.
        com.evernote.food.dao.NoteDao recipes = new com.evernote.food.dao.NoteDao(mealDatabase);
        return new TaskChain(meals, creates ? (com.evernote.client.sync.engine.SyncTask) recipes.createIterator() : recipes.updateIterator());
    }

    /**
     * Both null and empty strings become SQL NULL, so a cleared field erases its column on update
     * instead of keeping the old text.
     */
    private static void putNullableString(ContentValues values, String key, String value) {
        if (value == null || TextUtils.isEmpty(value)) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * Builds a meals row in which every text column gets either a value or NULL, so an update
     * replaces all stored place and cuisine text. meal_id goes through the double helper, cast
     * from its long. The meal's cuisine and the place's cuisine go to separate column pairs:
     * cuisine/cuisine_name and place_cuisine_id/place_cuisine_name.
     */
    private static ContentValues toMealValues(Meal meal) {
        ContentValues values = new ContentValues();
        CustomPlace metadata = meal.getMetadata();
        putDoubleOrNull(values, meal.hasMealId(), "meal_id", (double) meal.getMealId());
        putRequiredLong(values, meal.hasNoteId(), "note_id", meal.getNoteId());
        putNullableString(values, "city", metadata.getCity());
        putNullableString(values, "iso_country_code", metadata.getIsoCountryCode());
        putNullableString(values, "country", metadata.getCountry());
        String location = meal.getCuisineId();
        putNullableString(values, "cuisine", location);
        putNullableString(values, "cuisine_name", meal.getCuisineName());
        putNullableString(values, "formatted_address", metadata.getFormattedAddress());
        putNullableString(values, "googleid", metadata.getGoogleId());
        putNullableString(values, "google_reference", metadata.getGoogleReference());
        putNullableString(values, "place_web_site", metadata.getPlaceWebSite());
        putDoubleOrNull(values, metadata.hasLatitude(), "latitude", metadata.getLatitude());
        putDoubleOrNull(values, metadata.hasLongitude(), "longitude", metadata.getLongitude());
        putNullableString(values, "human_location", metadata.getMealLocationAsEnteredByHumanBeing());
        putNullableString(values, "name", metadata.getName());
        putNullableString(values, "notes", meal.getDescription());
        putNullableString(values, "place_name", metadata.getPlaceName());
        putNullableString(values, "state", metadata.getState());
        putNullableString(values, "street", metadata.getStreet());
        putNullableString(values, "timezone_name", metadata.getTimeZoneName());
        putNullableString(values, "url", metadata.getUrl());
        putNullableString(values, "vicinity", metadata.getVicinity());
        putNullableString(values, "zipcode", metadata.getZipCode());
        putNullableString(values, "place_cuisine_id", metadata.getCuisineId());
        putNullableString(values, "place_cuisine_name", metadata.getCuisineName());
        return values;
    }

    /**
     * Copies each meals column back onto the meal and its metadata, and clears the field when the
     * column is NULL, so a reused Meal keeps no values from an earlier row. meal_id and note_id
     * come through getPositiveInt, and a result below 0 clears them.
     */
    private static void populateMeal(Meal meal, Cursor cursor) {
        int index;
        int index2 = getPositiveInt(cursor, "meal_id");
        if (index2 >= 0) {
            meal.setMealId(index2);
        } else {
            meal.clearMealId();
        }

        CustomPlace metadata;
        String city;
        String country;
        String iso;
        String formattedAddress;
        String googleId;
        String googleReference;


        metadata = meal.getMetadata();
        city = getStringOrNull(cursor, "city");
        if (city != null) {
            metadata.setCity(city);
        } else {
            metadata.clearCity();
        }
        country = getStringOrNull(cursor, "country");
        if (country != null) {
            metadata.setCountry(country);
        } else {
            metadata.clearCountry();
        }

        iso = getStringOrNull(cursor, "iso_country_code");
        if (iso != null) {
            metadata.setIsoCountryCode(iso);
        } else {
            metadata.clearIsoCountryCode();
        }

        formattedAddress = getStringOrNull(cursor, "formatted_address");
        if (formattedAddress != null) {
            metadata.setFormattedAddress(formattedAddress);
        } else {
            metadata.clearFormattedAddress();
        }

        googleId = getStringOrNull(cursor, "googleid");
        if (googleId != null) {
            metadata.setGoogleId(googleId);
        } else {
            metadata.clearGoogleId();
        }

        googleReference = getStringOrNull(cursor, "google_reference");
        if (googleReference != null) {
            metadata.setGoogleReference(googleReference);
        } else {
            metadata.clearGoogleReference();
        }

        index = cursor.getColumnIndex("latitude");

        // A NULL coordinate clears the value instead of being read as 0.0, which getDouble would
        // return for NULL.
        if (!cursor.isNull(index)) {
            metadata.setLatitude(Double.valueOf(cursor.getDouble(index)).doubleValue());
        } else {
            metadata.clearLatitude();
        }

        index = cursor.getColumnIndex("longitude");
        if (!cursor.isNull(index)) {
            metadata.setLongitude(Double.valueOf(cursor.getDouble(index)).doubleValue());
        } else {
            metadata.clearLongitude();
        }
        String humanLocation = getStringOrNull(cursor, "human_location");
        if (humanLocation != null) {
            metadata.setMealLocationAsEnteredByHumanBeing(humanLocation);
        } else {
            metadata.clearMealLocationAsEnteredByHumanBeing();
        }

        String location;
        // The cuisine columns belong to the meal itself; the place_cuisine columns further down go
        // to the place metadata.
        location = getStringOrNull(cursor, "cuisine");
        if (location != null) {
            meal.setCuisineId(location);
        } else {
            meal.clearCuisineId();
        }

        String title = getStringOrNull(cursor, "cuisine_name");
        if (title != null) {
            meal.setCuisineName(title);
        } else {
            meal.clearCuisineName();
        }

        String name = getStringOrNull(cursor, "name");
        if (name != null) {
            metadata.setName(name);
        } else {
            metadata.clearName();
        }

        index = getPositiveInt(cursor, "note_id");
        if (index >= 0) {
            meal.setNoteId((long) index);
        } else {
            meal.clearNoteId();
        }

        String description = getStringOrNull(cursor, "notes");
        if (description != null) {
            meal.setDescription(description);
        } else {
            meal.clearDescription();
        }

        String placeName = getStringOrNull(cursor, "place_name");
        if (placeName != null) {
            metadata.setPlaceName(placeName);
        } else {
            metadata.clearPlaceName();
        }

        String state = getStringOrNull(cursor, "state");
        if (state != null) {
            metadata.setState(state);
        } else {
            metadata.clearState();
        }

        String street = getStringOrNull(cursor, "street");
        if (street != null) {
            metadata.setStreet(street);
        } else {
            metadata.clearStreet();
        }



        String timezoneName = getStringOrNull(cursor, "timezone_name");
        if (timezoneName != null) {
            metadata.setTimeZoneName(timezoneName);
        } else {
            metadata.clearTimeZoneName();
        }

        String vicinity = getStringOrNull(cursor, "vicinity");
        if (vicinity != null) {
            metadata.setVicinity(vicinity);
        } else {
            metadata.clearVicinity();
        }

        String placeWebSite = getStringOrNull(cursor, "place_web_site");
        if (placeWebSite != null) {
            metadata.setPlaceWebSite(placeWebSite);
        } else {
            metadata.clearPlaceWebSite();
        }

        String url = getStringOrNull(cursor, "url");
        if (url != null) {
            metadata.setUrl(url);
        } else {
            metadata.clearUrl();
        }

        String zipCode = getStringOrNull(cursor, "zipcode");
        if (zipCode != null) {
            metadata.setZipCode(zipCode);
        } else {
            metadata.clearZipCode();
        }

        String placeCuisineId = getStringOrNull(cursor, "place_cuisine_id");
        if (placeCuisineId != null) {
            metadata.setCuisineId(placeCuisineId);
        } else {
            metadata.clearCuisineId();
        }

        String placeCuisineName = getStringOrNull(cursor, "place_cuisine_name");
        if (placeCuisineName != null) {
            metadata.setCuisineName(placeCuisineName);
        } else {
            metadata.clearCuisineName();
        }
    }

    /**
     * Runs a raw query that must return a note_id column and loads each note through getNoteById
     * on the same database. Notes that come back as plain ClientNotes are logged and skipped.
     * Returns null when the query yields no rows.
     */
    private List queryMeals(String statement) throws MediaStateException, ClientException {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        List meals = null;
        try {
            cursor = database.rawQuery(statement, null);
            if (cursor != null && cursor.moveToFirst()) {
                meals = new ArrayList();
                while (true) {
                    ClientNote note = getNoteById(database, cursor.getLong(cursor.getColumnIndexOrThrow("note_id")));
                    if (note instanceof Meal) {
                        meals.add((Meal) note);
                    } else {
                        Log.w("MealDao", "ClientNote instance was returned instead of Meal one");
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return meals;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
