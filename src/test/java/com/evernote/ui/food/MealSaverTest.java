/*
 * Builds a meal database by hand on the application context and runs one meal through MealSaver:
 * create, add two photos, edit and delete. After each step it checks listRecentMeals. Table
 * schemas are opened through SchemaHelper before MealDatabase is built. The notebook and the lunch
 * tag are created first because the meal refers to their ids. saveNow(true) follows every change
 * so that each check reads stored data.
 */
package com.evernote.ui.food;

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
import com.evernote.food.dao.CustomPlaceSchema;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDao;
import com.evernote.food.dao.MealDatabase;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.dao.MealSchemaUpdater;
import com.evernote.food.dao.PhotoSchemaUpgrader;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Autosave of a meal through MealSaver's worker (the app class Food sets up sync). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evernote.food.Food.class)
public class MealSaverTest {

  @Test
  public void savedMealIsListedThenEditedThenDeleted() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Meal.initTemplates(context);
    DaoConfig config = new DaoConfigBuilder().setAccessLevel(AccessLevel.NO_ACCESS).build();
    // Every table a meal touches is registered here: notebooks, notes, tags, the note-tag link,
    // resources, note and resource app data, and the meal, photo and place tables.
    SchemaHelper.open(context, 8, Arrays.asList(new NotebookTableSchema(config), new NoteTableUpgrade(config),
        new TagSchema(config), new NoteTagTable(), new ResourceTableSchema(config),
        new AppDataTableSchema("note_appdata", "notes"), new AppDataTableSchema("resource_appdata", "resources"),
        new MealSchemaUpdater(), new PhotoSchemaUpgrader(context), new CustomPlaceSchema()));
    // A fresh temp directory and a name built from nanoTime keep this run's database apart from
    // any earlier one.
    MealDatabase db = new MealDatabase(new LoginInfo(false, "cook", "token", "localhost",
        Files.createTempDirectory("a3meals").toString(), "a3meals" + System.nanoTime(), 443), config);
    MealDao meals = db.getTagDao2();
    NotebookRow notebook = new NotebookRow();
    notebook.setName("Food");
    db.getNotebookDao().createNotebook(notebook);
    LocalTag tag = new LocalTag();
    tag.setName("lunch");
    db.getUserDao().createTag(tag);

    Meal meal = new Meal();
    meal.setNotebookId(notebook.getId());
    meal.setTitle("Soup");
    meal.getMetadata().setPlaceName("Luigi's");
    // The meal holds tag ids, so the id is looked up by name after createTag has stored the tag.
    meal.setTagIds(new HashSet(Collections.singleton(db.getUserDao().getIdByName("lunch"))));
    MealSaver saver = new MealSaver(meals, meal);
    // The photos below need the note id and meal id that this first save assigns.
    saver.saveNow(true); // a new meal is saved first to get its note id, as attachPhoto does
    for (int i = 0; i < 2; i++) {
      MealPhoto photo = new MealPhoto();
      photo.setMime("image/jpeg");
      photo.setNoteId(meal.getNoteId());
      photo.setMealIdValue(meal.getMealId());
      photo.setOrder(i);
      // Each photo's bytes are stored before the meal references the photo, and setOrder gives the
      // photos positions 0 and 1.
      db.getMealSyncState().savePhoto(photo, new ByteArrayInputStream(("photo " + i).getBytes("UTF-8")), null);
      meal.addPhoto(photo);
    }
    // The saver is marked dirty explicitly, and the flag is checked before the save that stores
    // the photos.
    saver.markDirty();
    assertTrue(saver.isDirty());
    saver.saveNow(true);

    List listed = meals.listRecentMeals();
    // One meal, not two: the later save updated the meal created by the first one.
    assertEquals(1, listed.size());
    Meal loaded = (Meal) listed.get(0);
    assertEquals("Soup", loaded.getTitle());
    assertEquals("Luigi's", loaded.getMetadata().getPlaceName());
    assertEquals(2, loaded.getPhotos().size());
    // Tags round-trip as the same collection, compared through getTags.
    assertEquals(meal.getTags(), loaded.getTags());

    meal.setTitle("Soup and bread");
    saver.saveNow(true);
    assertEquals("Soup and bread", ((Meal) meals.listRecentMeals().get(0)).getTitle());

    // what MealActivity.saveAndClose does on a confirmed delete
    meal.setDeleted(System.currentTimeMillis());
    // A delete is a save with a deleted time set and active set to false.
    meal.setActive(false);
    saver.saveNow(true);
    saver.setCallback(null);
    MealSaver.waitUntilMealFree(meal.getNoteId());
    List left = meals.listRecentMeals(); // null when no meal is left
    // The deleted meal must not be listed, and either a null or an empty listing passes.
    assertTrue(left == null || left.isEmpty());
  }
}
