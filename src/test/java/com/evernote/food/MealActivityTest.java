package com.evernote.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.NotebookRow;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The meal editor on a signed-in account (Food, the app class, sets up the meal database). Excluded
 * (testExcludes) until MealActivity is in the build: passed with EmailActivity/NoteShareSettingsActivity
 * stand-ins. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Food.class)
public class MealActivityTest {

  private static void waitFor(MealActivity activity) throws Exception {
    for (int i = 0; i < 200 && activity.mealSaverTask == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void emptyTitleGetsAutoTitleThenTypedTitleIsSavedThenDeleted() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    LoginInfo login = new LoginInfo(false, "cook", "token", "localhost",
        RuntimeEnvironment.getApplication().getFilesDir().getPath(), "cook-" + System.nanoTime(), 443);
    AccountManager2.getInstance().addAccount(login);
    MealDatabase db = (MealDatabase) AndroidClientDaoProvider.forAccount(login);
    NotebookRow notebook = new NotebookRow();
    notebook.setName("Food");
    db.getNotebookDao().createNotebook(notebook);

    ActivityController<MealActivity> controller = Robolectric.buildActivity(MealActivity.class).setup();
    MealActivity activity = controller.get();
    waitFor(activity);
    activity.meal.setNotebookId(notebook.getId());
    activity.meal.getMetadata().setPlaceName("Luigi's");
    activity.titleEdit.setText("");
    activity.mealSaverTask.saveNow2(true);
    String auto = activity.meal.getTitle();
    assertTrue(auto, auto.endsWith(" at Luigi's"));
    List listed = db.getTagDao2().listRecentMeals();
    assertEquals(auto, ((Meal) listed.get(0)).getTitle());

    activity.titleEdit.setText("Soup");
    activity.mealSaverTask.saveNow2(true);
    assertEquals("Soup", ((Meal) db.getTagDao2().listRecentMeals().get(0)).getTitle());

    new ConfirmDeleteRunnable(activity).run();
    assertTrue(activity.isFinishing());
    activity.mealSaverTask.saveNow2(true);
    listed = db.getTagDao2().listRecentMeals();
    assertTrue(listed == null || listed.isEmpty());
  }
}
