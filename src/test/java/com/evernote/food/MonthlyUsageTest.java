/*
 * Signs into NoteService, saves a meal and runs two syncs. It then checks the Usage and Days left
 * summaries on the settings screen: Usage against the uploaded byte count read from the service,
 * Days left against a day count computed here. The meal browser is opened first so that sync can
 * be triggered from its menu. AppSyncTest.runStartedSyncs carries each started sync to its end.
 */
package com.evernote.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDatabase;
import com.evernote.util.StringUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import standin.noteservice.NoteService;

/** Settings > Usage shows the bytes the note service counts as uploaded this month, as the sync last read them, and
 * Days left the days to the month's end. (Its own class: the app's account is signed in once per run.) */
@RunWith(RobolectricTestRunner.class)
@Config(application = Food.class)
public class MonthlyUsageTest {

  @Test
  public void afterAMealsUploadSettingsShowTheBytesUploadedThisMonthAndTheDaysToTheMonthsEnd() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    NoteService.start(0);
    System.setProperty("service_host", NoteService.get().getBaseUrl());
    NoteService.get().createAccount("uploader", "uploader@example.com", "secret1");
    AuthService auth = AuthService.getInstance(RuntimeEnvironment.getApplication());
    auth.setBootstrapProfile(auth.getBootstrapInfo2().bootstrapInfo.getProfiles().get(0));
    LoginResult login = auth.login2("uploader", "secret1");
    // login.error is the failure message shown if sign-in fails.
    assertTrue(login.error, login.success);

    MealBrowserActivity browser = Robolectric.buildActivity(MealBrowserActivity.class).setup().get();
    // Runs any sync the browser started when it opened, before the meal is added.
    AppSyncTest.runStartedSyncs();
    Meal meal = new Meal();
    meal.setTitle("Pho");
    ((MealDatabase) AndroidClientDaoProvider.forAccount(AccountManager2.getInstance().getActiveAccount().getLoginInfo()))
        .getTagDao2().saveMeal(meal);
    for (int i = 0; i < 2; i++) { // the first Sync uploads the meal, the next reads the service's count
      browser.onMenuItemSelected(0, new RoboMenuItem(R.id.sync));
      AppSyncTest.runStartedSyncs();
    }

    // The uploaded count is read from the service itself and must be positive once the meal has
    // gone up.
    long uploaded = login.session.getNoteStore().getSyncState().getUploaded();
    assertTrue(uploaded > 0);
    FoodPreferenceActivity settings = Robolectric.buildActivity(FoodPreferenceActivity.class).setup().get();
    assertEquals(StringUtils.formatByteSize(uploaded) + " of 60 MB used this month",
        settings.findPreference("Usage").getSummary().toString());
    Calendar end = Calendar.getInstance();
    // Month plus one rolls over to January of the next year in December through Calendar's lenient
    // fields; end is midnight on the first day of next month.
    end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, 1, 0, 0, 0);
    // Whole days are left after truncating division by 86400000 ms; for example, 2.7 days to go
    // shows "2 days".
    assertEquals((end.getTimeInMillis() - System.currentTimeMillis()) / (24 * 3600 * 1000L) + " days",
        settings.findPreference("DaysLeft").getSummary().toString());
  }
}
