/*
 * Follows a meal from the meal list's context menu to the share screen, then through copy link, a
 * timeline post and disable link. Before each test a fresh user signs in against NoteService and a
 * BitlyServer is started with its URL set in bitly_url. A note created on the service is mirrored
 * by a local meal with the same guid, update sequence number and content hash, and the server is
 * stopped after each test. A chat activity registered for plain-text sends gives the share list
 * its third entry. waitUntil polls because the screens do their work in the background.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.BootstrapLoginResult;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.conn.ClientFactory;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.NotebookRow;
import com.evernote.client.session.SessionManager;
import com.evernote.config.AppConfig;
import com.evernote.food.Food;
import com.evernote.food.MealBrowserActivity;
import com.evernote.food.R;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDatabase;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.bitly.BitlyServer;
import standin.noteservice.NoteService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Food.class)
public class NoteShareSettingsActivityTest {
  /**
   * Started on port 0 for each test and stopped in stopBitly, so no server outlives its test.
   */
  private BitlyServer bitly;
  private Meal meal;
  private String guid;

  @Before
  public void signInWithASyncedMeal() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    if (NoteService.get() == null) {
      NoteService.start(0);
    }
    bitly = BitlyServer.start(0);
    System.setProperty("bitly_url", bitly.getBaseUrl());
    // The time-derived suffix keeps this user apart from users that earlier tests created on the
    // shared service.
    String user = "sharer" + (System.nanoTime() % 100000);
    NoteService.get().createAccount(user, user + "@example.com", "secret1");
    System.setProperty("service_host", NoteService.get().getBaseUrl());
    Context ctx = RuntimeEnvironment.getApplication();
    AppConfig.init(ctx);
    AccountManager2.initialize(ctx);
    SessionManager.initialize2(new ClientFactory("Food/1", "device-1", "Android-test", ctx.getCacheDir()), "key", "secret");
    AuthService auth = AuthService.getInstance(ctx);
    BootstrapLoginResult bootstrap = auth.getBootstrapInfo2();
    auth.setBootstrapProfile(bootstrap.bootstrapInfo.getProfiles().get(0));
    LoginResult login = auth.login2(user, "secret1");
    assertTrue(login.error, login.success);

    com.evernote.edam.type.Note served = new com.evernote.edam.type.Note();
    served.setTitle("Ramen");
    served.setContent("<en-note>Ramen</en-note>");
    com.evernote.edam.type.Notebook food = new com.evernote.edam.type.Notebook();
    food.setName("Food");
    served.setNotebookGuid(login.session.getNoteStore().createNotebook(food).getGuid());
    served = login.session.getNoteStore().createNote(served);
    // Kept so the long link can be checked against the served note's guid.
    guid = served.getGuid();
    MealDatabase db = (MealDatabase) AndroidClientDaoProvider.forAccount(login.loginInfo);
    NotebookRow notebook = new NotebookRow();
    notebook.setName("Food");
    db.getNotebookDao().createNotebook(notebook);
    meal = new Meal();
    meal.setTitle("Ramen");
    meal.setGuid(guid);
    // Copying the sequence number and content hash makes the local meal row match the served note.
    meal.setUpdateSequenceNum(served.getUpdateSequenceNum());
    meal.setContentHash(served.getContentHash());
    meal.setNotebookId(notebook.getId());
    db.getTagDao2().saveMeal(meal);
  }

  @After
  public void stopBitly() {
    bitly.stop();
  }

  @Test
  public void sharesAMealAsAShortLinkThenPostsItToTheTimeline() throws Exception {
    ResolveInfo chat = new ResolveInfo();
    chat.activityInfo = new ActivityInfo();
    chat.activityInfo.packageName = "org.example.chat";
    chat.activityInfo.name = "org.example.chat.Send";
    chat.activityInfo.applicationInfo = new ApplicationInfo();
    chat.activityInfo.applicationInfo.packageName = "org.example.chat";
    chat.nonLocalizedLabel = "Chat";
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
    // Plain-text ACTION_SEND queries now resolve to this chat activity, labelled "Chat".
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, chat);

    // The meal list's context menu: Share opens the share screen for the meal.
    MealBrowserActivity browser = Robolectric.buildActivity(MealBrowserActivity.class).setup().get();
    final ListView list = (ListView) browser.findViewById(R.id.list_view);
    // One adapter item and one child view must exist before the context menu can be opened on row
    // 0.
    waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
    list.getChildAt(0).showContextMenu();
    shadowOf(Looper.getMainLooper()).idle();
    // Finds the "Share" text in the context-menu dialog and climbs its parents to the direct child
    // of the AdapterView, because performItemClick needs that row and its position.
    View shareItem = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share");
    View row = shareItem;
    while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
    AdapterView<?> items = (AdapterView<?>) row.getParent();
    items.performItemClick(row, items.getPositionForView(row), 0);
    Intent intent = shadowOf(browser).getNextStartedActivity();
    assertNotNull("no Share item", intent);
    // The started intent must carry the meal's local note id.
    assertEquals(meal.getNoteId(), intent.getLongExtra("EXTRA_NOTE_ID", -1));
    NoteShareSettingsActivity screen = Robolectric.buildActivity(NoteShareSettingsActivity.class, intent).setup().get();
    final NoteShareFragment share = (NoteShareFragment) screen.fragment;
    // Three share targets are expected once the screen is idle, and the registered chat activity
    // is the third.
    waitUntil(() -> share.taskState == share.stateIdle && share.shareAppsAdapter.getCount() == 3);
    assertFalse(share.isShared);
    assertEquals("Chat", ((ShareTarget) share.shareAppsAdapter.getItem(2)).label.toString());

    // Copy link: the note is shared on the service, its link shortened, the short link copied.
    LinearLayout rows = (LinearLayout) screen.findViewById(R.id.list_items);
    rows.findViewWithTag(0).performClick();
    waitUntil(() -> share.isShared && share.taskState == share.stateIdle);
    String shortUrl = ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    // The copied link must come from the BitlyServer, and expanding it must give the note store
    // URL followed by "sh/", the guid and a further path segment.
    assertTrue(shortUrl, shortUrl.startsWith(bitly.getBaseUrl() + "/"));
    String longUrl = bitly.expand(shortUrl);
    String noteStoreUrl = AccountManager2.getInstance().getActiveAccount().getNoteStoreUrl();
    assertTrue(longUrl, longUrl.startsWith(noteStoreUrl + "sh/" + guid + "/"));
    // The screen also displays the short link.
    assertEquals(shortUrl, ((TextView) screen.findViewById(R.id.note_url)).getText().toString());

    // Post to Facebook: the share screen starts the timeline screen for the meal.
    rows.findViewWithTag(1).performClick();
    Intent started = shadowOf(screen).getNextStartedActivity();
    assertEquals(FacebookTimelineActivity.class.getName(), started.getComponent().getClassName());
    int before = com.a.a.b.posts().size();
    final FacebookTimelineActivity timeline = Robolectric.buildActivity(FacebookTimelineActivity.class, started).setup().get();
    waitUntil(() -> timeline.meal != null);
    timeline.shareMessage.setText("Best ramen");
    timeline.postMeal();
    waitUntil(timeline::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(timeline).getResultCode());
    android.os.Bundle post = com.a.a.b.posts().get(before);
    assertEquals("Best ramen", post.getString("message"));
    // The post carries the long URL as its link and the short URL under the meal key.
    assertEquals(longUrl, post.getString("link"));
    assertEquals(shortUrl, post.getString("meal"));

    // Disable link: the service forgets the key and the screen shows the description again.
    screen.findViewById(R.id.disable_link_btn).performClick();
    waitUntil(() -> !share.isShared && share.taskState == share.stateIdle);
    // Disabling clears isShared and shows the share description again.
    assertTrue(screen.findViewById(R.id.note_share_description).isShown());
  }

  /**
   * Depth-first search that tests each view before its children and returns the first TextView
   * whose text equals text, or null when none matches.
   */
  private static View find(View v, String text) {
    if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = find(((ViewGroup) v).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * Checks done and, while it is false, idles and sleeps 50 ms, for up to 200 rounds (about ten
   * seconds). It then idles once more and asserts, so a condition met during that last idle still
   * passes.
   */
  private static void waitUntil(Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 200 && !done.call(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue("timed out", done.call());
  }
}
