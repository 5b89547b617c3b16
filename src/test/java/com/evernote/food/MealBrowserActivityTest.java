/*
 * Walks the meal list through a whole session in a single test. The launcher forwards to
 * MealBrowserActivity, which asks for sign-in. An account holding two meals is then created and
 * the login result delivered. After that come the list order, a row tap, search, a delete from the
 * context menu and the settings summaries, in turn. The list reloads in the background after
 * login, search and delete, so every step waits through waitForMeals.
 */
package com.evernote.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.AdapterView.AdapterContextMenuInfo;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.NotebookRow;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDao;
import com.evernote.food.dao.MealDatabase;
import com.evernote.ui.LoginActivity;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Food.class)
public class MealBrowserActivityTest {

  @Test
  public void signInThenMealsNewestFirstSearchDeleteAndSettingsAccount() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Fresh start, nobody signed in: the launcher hands over to the meal list, which asks for sign-in.
    ActivityController<FoodActivity> launcher = Robolectric.buildActivity(FoodActivity.class).setup();
    Intent next = shadowOf(launcher.get()).getNextStartedActivity();
    assertEquals(MealBrowserActivity.class.getName(), next.getComponent().getClassName());
    MealBrowserActivity browser = Robolectric.buildActivity(MealBrowserActivity.class, next).setup().get();
    IntentForResult login = shadowOf(browser).getNextStartedActivityForResult();
    assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

    // Signed in (as LoginActivity leaves it): an account with two meals in its database.
    LoginInfo user = new LoginInfo(false, "cook", "token", "localhost",
        Files.createTempDirectory("a2meals").toString(), "a2meals" + System.nanoTime(), 443);
    AccountManager2.getInstance().addAccount(user);
    MealDatabase db = (MealDatabase) AndroidClientDaoProvider.forAccount(user);
    NotebookRow notebook = new NotebookRow();
    notebook.setName("Food");
    db.getNotebookDao().createNotebook(notebook);
    MealDao dao = db.getTagDao2();
    // Created times are 1000000000000 and 1100000000000 ms; the larger one must sort first, so
    // Dinner is row 0.
    saveMeal(dao, notebook, "Breakfast at home", 1000000000000L);
    long newer = saveMeal(dao, notebook, "Dinner at Luigi's", 1100000000000L);
    // RESULT_OK with an empty intent is delivered against the login request only after the account
    // exists, so the reload finds its two meals.
    shadowOf(browser).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
    waitForMeals(browser, 2);
    assertEquals("Dinner at Luigi's", browser.mealAdapter.getMeal(0).getTitle());
    assertEquals("Breakfast at home", browser.mealAdapter.getMeal(1).getTitle());
    // Each row shows its meal, and tapping one opens it in the editor.
    View second = browser.listView.getChildAt(1);
    assertTrue(second.findViewById(R.id.meal_list_element_title).isShown());
    browser.listView.performItemClick(second, 1, browser.listView.getItemIdAtPosition(1));
    Intent opened = shadowOf(browser).getNextStartedActivityForResult().intent;
    assertEquals(MealActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals(browser.mealAdapter.getMeal(1).getNoteId(), opened.getLongExtra("com.evernote.food.note_id", -1));

    browser.optionsMenu.findItem(R.id.menu_search).expandActionView(); // the search box opens
    browser.searchBox.setText("Luigi");
    // search is called directly after filling the box; "Luigi" matches one title, whose meal id
    // must equal the id saveMeal returned.
    browser.search("Luigi");
    waitForMeals(browser, 1);
    assertEquals(newer, browser.mealAdapter.getMeal(0).getMealId());
    // Resetting the search must bring both meals back.
    browser.resetSearch();
    waitForMeals(browser, 2);

    // Delete from the row's context menu, confirmed with Yes: the meal leaves the list.
    final AdapterContextMenuInfo row = new AdapterContextMenuInfo(null, 0, browser.listView.getItemIdAtPosition(0));
    // The item id is passed as it stands; the overridden getMenuInfo supplies the row, which a
    // bare RoboMenuItem does not carry.
    browser.onMenuItemSelected(0, new RoboMenuItem(0x69) {
      @Override
      public ContextMenuInfo getMenuInfo() {
        return row;
      }
    });
    // Yes on the latest dialog confirms the delete, after which only Breakfast may remain.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitForMeals(browser, 1);
    assertEquals("Breakfast at home", browser.mealAdapter.getMeal(0).getTitle());

    PreferenceActivity settings = Robolectric.buildActivity(FoodPreferenceActivity.class).setup().get();
    // Settings read the active account: its summary must start with the username, and ImageSize
    // shows Large with nothing chosen in this test.
    assertTrue(String.valueOf(settings.findPreference("Account").getSummary()).startsWith("cook"));
    assertEquals("Large", String.valueOf(settings.findPreference("ImageSize").getSummary()));
  }

  /**
   * Saves a meal with the given title, notebook and created time, and returns the id from
   * saveMeal, which the search step compares against.
   */
  private static long saveMeal(MealDao dao, NotebookRow notebook, String title, long created) throws Exception {
    Meal meal = new Meal();
    meal.setTitle(title);
    meal.setNotebookId(notebook.getId());
    meal.setCreated(created);
    return dao.saveMeal(meal);
  }

  /**
   * Polls up to 200 times at 50 ms each, about ten seconds. Success needs an adapter, the expected
   * count and no refresh in progress, so a list that is mid-reload does not pass. On timeout, the
   * final assert reports -1 if no adapter exists.
   */
  private static void waitForMeals(MealBrowserActivity browser, int count) throws Exception {
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (browser.mealAdapter != null && browser.mealAdapter.getCount() == count && !browser.refreshing) {
        return;
      }
      Thread.sleep(50);
    }
    assertEquals(count, browser.mealAdapter == null ? -1 : browser.mealAdapter.getCount());
  }
}
