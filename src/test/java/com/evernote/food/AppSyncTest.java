/*
 * Walks the app's own path from start to finish. The account signs in through AuthService against
 * the local note service, the meal list's first display starts a sync, Settings picks the
 * notebook, a meal saved in the database is uploaded by the list's Sync menu item, and the
 * related-notes task on the meal screen is awaited through its log. Started service intents never
 * run by themselves here, so runStartedSyncs handles each one on the test thread. Background work
 * is awaited by polling in up to 200 rounds of 20 ms, about 4 seconds.
 */
package com.evernote.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.food.dao.FoodSyncService;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDatabase;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.noteservice.NoteService;

/** The meal list's Sync, for the account signed in through the app, uploads a saved meal to the note service, into the
 * notebook picked in Settings; the synced meal opens with the notes of that notebook. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Food.class)
public class AppSyncTest {

  /**
   * Makes onHandleIntent callable from runStartedSyncs.
   */
  public static class Service extends FoodSyncService {
    void handle(Intent intent) {
      onHandleIntent(intent);
    }
  }

  @Test
  public void syncFromTheMealListUploadsASavedMealIntoTheSettingsNotebookAndItOpensWithItsRelatedNotes() throws Exception {
    // External storage reports as mounted before the app runs.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    NoteService.start(0);
    System.setProperty("service_host", NoteService.get().getBaseUrl());
    NoteService.get().createAccount("diner", "diner@example.com", "secret1");
    Context ctx = RuntimeEnvironment.getApplication();
    AuthService auth = AuthService.getInstance(ctx);
    // The first bootstrap profile is chosen before login2.
    auth.setBootstrapProfile(auth.getBootstrapInfo2().bootstrapInfo.getProfiles().get(0));
    LoginResult login = auth.login2("diner", "secret1");
    assertTrue(login.error, login.success);

    Notebook food = new Notebook();
    food.setName("Food");
    // The notebook is made on the service so that the Settings list can offer it; its guid is both
    // the preference value and the expected notebook of the upload.
    String foodGuid = login.session.getNoteStore().createNotebook(food).getGuid();

    MealBrowserActivity browser = Robolectric.buildActivity(MealBrowserActivity.class).setup().get();
    runStartedSyncs(); // the list's first display syncs
    // The database of the account that login2 made active is the same one the app's syncs use.
    MealDatabase db = (MealDatabase) AndroidClientDaoProvider.forAccount(
        AccountManager2.getInstance().getActiveAccount().getLoginInfo());
    // Settings > Food notebook: Food
    FoodPreferenceActivity settings = Robolectric.buildActivity(FoodPreferenceActivity.class).setup().get();
    // The change listener is set only after the notebook list loads, so the loop idles the main
    // looper until the listener appears.
    for (int i = 0; i < 200 && settings.notebookPreference.getOnPreferenceChangeListener() == null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle(); // the notebook list is loaded
    }
    // Calling the listener with the notebook guid stands for the user choosing Food.
    settings.notebookPreference.getOnPreferenceChangeListener().onPreferenceChange(settings.notebookPreference, foodGuid);
    // Waits until the database stores the chosen guid; this loop sleeps without idling the looper.
    for (int i = 0; i < 200 && !foodGuid.equals(db.getFoodNotebookGuid(db.getWritableDatabase())); i++) {
      Thread.sleep(20);
    }
    Meal meal = new Meal();
    meal.setTitle("Lunch at Luigi's");
    meal.setDescription("Minestrone");
    db.getTagDao2().saveMeal(meal);

    // Selects the Sync item with feature id 0, as the menu would.
    browser.onMenuItemSelected(0, new RoboMenuItem(R.id.sync));
    runStartedSyncs();

    // The guid exists only after the upload.
    String guid = db.getTagDao2().getNoteById(meal.getNoteId()).getGuid();
    Note uploaded = login.session.getNoteStore().getNote(guid, true, false, false, false);
    assertEquals("Lunch at Luigi's", uploaded.getTitle());
    assertEquals(foodGuid, uploaded.getNotebookGuid());
    assertTrue(uploaded.getContent(), uploaded.getContent().contains("Minestrone"));
    assertEquals(ctx.getString(R.string.sync_complete), ShadowToast.getTextOfLatestToast()); // the list heard the sync end

    // Opening the synced meal: its related notes task asks for snippets and thumbnails over https and runs to its end,
    // and lists the notes of the meal's notebook with their dates.
    MealActivity opened = Robolectric.buildActivity(MealActivity.class,
        new Intent().putExtra("com.evernote.food.note_id", meal.getNoteId())).setup().get();
    // The task is done once its log reports success.
    for (int i = 0; i < 200 && !relatedNotesDone(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(relatedNotesDone());
    ViewGroup related = (ViewGroup) opened.findViewById(R.id.related_notes_list);
    TextView date = (TextView) related.getChildAt(0).findViewById(R.id.related_note_element_text);
    // The first related entry shows the uploaded note's updated time as a short date; the text is
    // trimmed before the comparison.
    assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(uploaded.getUpdated())), date.getText().toString().trim());
  }

  private static boolean relatedNotesDone() {
    // Scans the Robolectric log for a RelatedNotes message ending in "completed successfully".
    return ShadowLog.getLogsForTag("RelatedNotes").stream().anyMatch(log -> log.msg.endsWith("completed successfully"));
  }

  /** Runs each sync the app started (the service's worker thread, here the test's). */
  static void runStartedSyncs() throws Exception {
    // The first idle lets queued main-thread work start any sync. The idle after each handled
    // intent delivers callbacks such as the completion toast, and the loop ends when no started
    // service is left.
    shadowOf(Looper.getMainLooper()).idle();
    for (Intent sync; (sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
      Robolectric.buildService(Service.class).create().get().handle(sync);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
