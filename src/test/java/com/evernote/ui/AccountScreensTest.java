/*
 * Drives two account screens under Robolectric: signing out from AuthenticationActivity, and the
 * rating prompt started through RateAppActivity.showRatingDialog. setUp initialises AppConfig and
 * SessionManager before every test, and each test then opens a local account through
 * LocalAccount.open with no tags or notebooks. The sign-out test checks everything a confirmed
 * sign-out leaves behind: the account record, its database file, the default preferences, a
 * started sync-cancel service and a scheduled restart alarm. The rating test passes meal lists of
 * chosen sizes and dirty counts and reads which activity, if any, was started.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.evernote.client.conn.ClientFactory;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.DirtyState;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.config.AppConfig;
import com.evernote.food.FoodActivity;
import com.evernote.food.R;
import com.evernote.food.dao.Meal;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

  @Before
  public void setUp() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    AppConfig.init(ctx);
    // SessionManager has to be initialised before any screen in these tests asks it for a client,
    // which is why this runs before every test.
    SessionManager.initialize2(new ClientFactory("Food/1", "device-1", "Android-test", ctx.getCacheDir()), "key", "secret");
  }

  @Test
  public void signOutRemovesTheAccountAndRestartsThroughFoodActivity() throws Exception {
    LocalAccount.open(new String[0], new String[0][]);
    Context ctx = RuntimeEnvironment.getApplication();
    LoginInfo li = AccountManager2.getInstance().getActiveAccount().getLoginInfo();
    // A preference is written before sign-out so the later assertion can show that sign-out clears
    // the default preferences.
    PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("WifiSyncOnly", true).commit();
    // The host and username extras name the account the screen shows and signs out; they come from
    // the active account that LocalAccount.open just set up.
    Intent intent = new Intent(ctx, AuthenticationActivity.class)
        .putExtra("EXTRA_LOGIN_HOST", li.getServiceHost()).putExtra("EXTRA_LOGIN_USERNAME", li.getUsername());
    AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();

    activity.findViewById(R.id.btn_sign_out).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    // Installed only around the confirm click: checkExit throws a SecurityException if the
    // sign-out path calls System.exit, so the test JVM keeps running, and the empty
    // checkPermission lets every other check pass.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission perm) {
      }

      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      // Idling the main looper runs the work that the confirm click posted, so the assertions
      // below see its effects.
      shadowOf(Looper.getMainLooper()).idle();
    } finally {
      // The manager is removed in finally, so later tests run without it even when the click
      // throws.
      System.setSecurityManager(null);
    }

    assertNull(AccountManager2.getInstance().findAccount(li.getUsername(), li.getServiceHost()));
    assertFalse(ctx.getDatabasePath(li.getDbBasename() + ".db").exists()); // its meals and sync state went with it
    assertEquals(false, PreferenceManager.getDefaultSharedPreferences(ctx).contains("WifiSyncOnly"));
    // Sign-out must have started a service whose action is the cancel-sync action.
    assertEquals("com.evernote.action.CANCEL_SYNC", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    // The alarm's PendingIntent holds the restart intent, and its component must be FoodActivity.
    Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
    assertEquals(FoodActivity.class.getName(), restart.getComponent().getClassName());
  }

  /**
   * Gives meals guids meal-0, meal-1 and so on; the first dirty of them are DIRTY and the rest
   * CLEAN, so meals(6, 2) yields two dirty and four clean meals.
   */
  private static List<Meal> meals(int count, int dirty) {
    List<Meal> list = new ArrayList<Meal>();
    for (int i = 0; i < count; i++) {
      Meal meal = new Meal();
      meal.setGuid("meal-" + i);
      meal.setDirtyState(i < dirty ? DirtyState.DIRTY : DirtyState.CLEAN);
      list.add(meal);
    }
    return list;
  }

  /**
   * Each call takes the next started activity from the application shadow and so uses it up; null
   * means nothing was started since the previous call.
   */
  private static String promptShown(Context ctx) {
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

  @Test
  public void ratePromptShowsOnlyWithEnoughCleanMealsAndNotTwiceInFourteenDays() throws Exception {
    LocalAccount.open(new String[0], new String[0][]);
    Context ctx = Robolectric.buildActivity(android.app.Activity.class).get(); // the meal list starts the prompt
    // Four clean meals start nothing, and six meals with two dirty start nothing, while six meals
    // with one dirty start RateAppActivity.
    RateAppActivity.showRatingDialog(ctx, meals(4, 0));
    assertNull(promptShown(ctx));
    RateAppActivity.showRatingDialog(ctx, meals(6, 2));
    assertNull(promptShown(ctx));
    RateAppActivity.showRatingDialog(ctx, meals(6, 1));
    assertEquals(RateAppActivity.class.getName(), promptShown(ctx));

    RateAppActivity prompt = Robolectric.buildActivity(RateAppActivity.class).setup().get();
    assertTrue(((TextView) prompt.findViewById(R.id.message_1)).getText().toString().contains("rate"));
    // Once the prompt is declined, even six clean meals start nothing, so declining blocks an
    // immediate second prompt.
    prompt.findViewById(R.id.negativeButton).performClick();
    RateAppActivity.showRatingDialog(ctx, meals(6, 0));
    assertNull(promptShown(ctx));
  }
}
