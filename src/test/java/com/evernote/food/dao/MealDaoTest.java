/*
 * Builds a meal database on a version 8 schema in a temporary directory and saves a meal with
 * place, cuisine, two tags and two photos. It checks that listRecentMeals returns the meal intact.
 * It also checks that the meal's ENML, written to a file, parses back to the description and to
 * captions keyed by photo body hash in photo order. The meal is saved twice: first to obtain its
 * id and note id for the photos, then again with the photos attached.
 */
package com.evernote.food.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evernote.client.dao.db.AppDataTableSchema;
import com.evernote.client.dao.db.SchemaHelper;
import com.evernote.client.dao2.AccessLevel;
import com.evernote.client.dao2.DaoConfig;
import com.evernote.client.dao2.DaoConfigBuilder;
import com.evernote.client.dao2.LocalTag;
import com.evernote.client.dao2.NoteTableUpgrade;
import com.evernote.client.dao2.NoteTagTable;
import com.evernote.client.dao2.NotebookRow;
import com.evernote.client.dao2.NotebookTableSchema;
import com.evernote.client.dao2.ResourceTableSchema;
import com.evernote.client.dao2.TagSchema;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.api.SyncManager;
import com.evernote.codec.HexUtil;
import com.evernote.food.sync.FoodSyncTracker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MealDaoTest {

  @Test
  public void mealWithPhotosPlaceCuisineAndTagsIsListedAndItsEnmlParsesBack() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Meal.initTemplates(context);
    try {
      // Fails with IllegalStateException when a sync manager is already set for this class loader;
      // the existing one is kept.
      SyncManager.initialize(new MealSyncManager(context), new FoodSyncTracker());
    } catch (IllegalStateException alreadyDone) {
      // the application (Food.onCreate) set up sync with a FoodSyncTracker already
    }
    // One config with NO_ACCESS is shared by the table schemas and the MealDatabase, so both see
    // the same access level.
    DaoConfig config = new DaoConfigBuilder().setAccessLevel(AccessLevel.NO_ACCESS).build();
    // All table schemas are opened together at version 8; the meal, photo and custom-place schemas
    // are listed after the note, tag and resource tables.
    SchemaHelper.open(context, 8, Arrays.asList(new NotebookTableSchema(config), new NoteTableUpgrade(config),
        new TagSchema(config), new NoteTagTable(), new ResourceTableSchema(config),
        new AppDataTableSchema("note_appdata", "notes"), new AppDataTableSchema("resource_appdata", "resources"),
        new MealSchemaUpdater(), new PhotoSchemaUpgrader(context), new CustomPlaceSchema()));
    // A new temporary directory and a nanoTime-suffixed database name give each run its own
    // storage, so an earlier run's rows cannot change the listed count.
    File dir = Files.createTempDirectory("f6meals").toFile();
    MealDatabase db = new MealDatabase(
        new LoginInfo(false, "cook", "token", "localhost", dir.getPath(), "f6meals" + System.nanoTime(), 443), config);
    MealDao meals = (MealDao) db.getAndroidNoteDao();

    NotebookRow notebook = new NotebookRow();
    notebook.setName("Food");
    db.getNotebookDao().createNotebook(notebook);
    // Tag ids are read back by name after each create and collected into a set, which is compared
    // with the loaded meal's tags below.
    HashSet tagIds = new HashSet();
    for (String name : new String[] { "lunch", "friends" }) {
      LocalTag tag = new LocalTag();
      tag.setName(name);
      db.getUserDao().createTag(tag);
      tagIds.add(db.getUserDao().getIdByName(name));
    }

    Meal meal = new Meal();
    meal.setTitle("Lunch at Luigi's");
    meal.setNotebookId(notebook.getId());
    meal.setDescription("Minestrone & bread");
    meal.setCuisineId("italian");
    meal.setCuisineName("Italian");
    meal.getMetadata().setPlaceName("Luigi's");
    meal.getMetadata().setVicinity("Main Street");
    meal.getMetadata().setLatitude(45.46);
    meal.getMetadata().setLongitude(9.19);
    meal.setTagIds(tagIds);
    // The first save returns the meal id; meal.getNoteId() is read after it, so each photo is
    // linked to the saved note.
    long mealId = meals.saveMeal(meal);

    for (int i = 0; i < 2; i++) {
      MealPhoto photo = new MealPhoto();
      photo.setMime("image/jpeg");
      photo.setNoteId(meal.getNoteId());
      photo.setMealIdValue(mealId);
      photo.setOrder(i);
      photo.setCaption("course " + i);
      // Each photo gets different bytes ("photo 0", "photo 1"); identical bytes would give equal
      // body hashes, the caption map would collapse to one key, and the size check of 2 would
      // fail.
      db.getMealSyncState().savePhoto(photo, new ByteArrayInputStream(("photo " + i).getBytes("UTF-8")), null);
      meal.addPhoto(photo);
    }
    // The second save stores the meal with both photos attached.
    meals.saveMeal(meal);

    List listed = meals.listRecentMeals();
    assertEquals(1, listed.size());
    Meal loaded = (Meal) listed.get(0);
    assertEquals("Lunch at Luigi's", loaded.getTitle());
    assertEquals("Italian", loaded.getCuisineName());
    assertEquals("italian", loaded.getCuisineId());
    assertEquals("Luigi's", loaded.getMetadata().getPlaceName());
    // Both sides are sets, so tag order does not matter.
    assertEquals(tagIds, loaded.getTags());
    List photos = loaded.getPhotos();
    assertEquals(2, photos.size());
    // Photos come back in the order set by setOrder, so index 1 carries "course 1".
    assertEquals("course 1", ((MealPhoto) photos.get(1)).getCaption());

    File enml = new File(dir, "meal.enml");
    FileWriter out = new FileWriter(enml);
    out.write(loaded.toEnml());
    out.close();
    Meal parsed = new Meal();
    // The parser fills the description into parsed and returns captions in a LinkedHashMap keyed
    // by photo hash, so key order follows the document.
    LinkedHashMap captions = new MealParser(new EnmlXPathParser()).parse(enml.getAbsolutePath(), parsed);
    assertEquals("Minestrone & bread", parsed.getDescription());
    List hashes = new ArrayList(captions.keySet());
    assertEquals(2, hashes.size());
    for (int i = 0; i < 2; i++) {
      MealPhoto photo = (MealPhoto) photos.get(i);
      // Keys are the hex form of each photo's body hash, matched index by index against the loaded
      // photos.
      assertEquals(HexUtil.toHex(photo.getData().getBodyHash()), hashes.get(i));
      assertEquals("course " + i, captions.get(hashes.get(i)));
    }
    // The vicinity is checked in the ENML text itself, since the parse step is not asserted for
    // it.
    assertTrue(loaded.toEnml().contains("Main Street"));
  }
}
