/*
 * Signs a fresh user in against the local note service, expires that user's tokens on the server,
 * and runs one sync. It then expects the meal browser to have launched AuthenticationActivity for
 * the same user, and a second sign-in through that form to store login info that is valid again.
 * The setup order matters: the note service, config, account manager, sync service, session and
 * sync manager all exist before bootstrap and login2. The progress listener is attached before the
 * sync so the browser can react to the failure.
 */
package com.evernote.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.BootstrapLoginResult;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.conn.ClientFactory;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.client.sync.api.RetryPolicy;
import com.evernote.client.sync.api.SyncListener;
import com.evernote.client.sync.api.SyncManager;
import com.evernote.config.AppConfig;
import com.evernote.food.dao.FoodSyncService;
import com.evernote.food.sync.FoodSyncTracker;
import com.evernote.ui.AuthenticationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.noteservice.NoteService;

/** A token the note service has expired sends the user to AuthenticationActivity, which signs in anew. */
@RunWith(RobolectricTestRunner.class)
public class ReauthenticateTest {

  /**
   * Exposes onHandleIntent through a package-private method, so the test can feed one sync intent
   * straight to a service built by Robolectric.
   */
  public static class Service extends FoodSyncService {
    void handle(Intent intent) {
      onHandleIntent(intent);
    }
  }

  @Test
  public void expiredTokenLeadsToAuthenticationAndANewSignIn() throws Exception {
    // NoteService is shared by every test in the JVM, so it is started only when no instance is
    // running yet.
    if (NoteService.get() == null) {
      NoteService.start(0);
    }
    // The modulo keeps the suffix to at most five digits, so repeated runs against the same
    // running service rarely reuse a name; a nanoTime ending in 123456789 gives "reauth56789".
    String user = "reauth" + System.nanoTime() % 100000;
    NoteService.get().createAccount(user, user + "@example.com", "secret1");
    // Set before AppConfig.init runs, so the client is pointed at the local service's base URL.
    System.setProperty("service_host", NoteService.get().getBaseUrl());
    Context ctx = RuntimeEnvironment.getApplication();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    AppConfig.init(ctx);
    AccountManager2.initialize(ctx);
    com.evernote.client.sync.service.SyncService.start(AccountManager2.getInstance());
    SessionManager.initialize2(new ClientFactory("Food/1", "device-1", "Android-test", ctx.getCacheDir()), "key", "secret");
    try {
      // shouldRetry always returns false, so the sync that meets the expired token fails on its
      // first attempt instead of being retried.
      SyncManager.initialize(new SyncManager(ctx, new RetryPolicy() {
        public boolean shouldRetry() {
          return false;
        }

        public int nextDelay(int retryCount) {
          return 1;
        }
      }) { }, new FoodSyncTracker());
    } catch (IllegalStateException alreadySet) {
      // one manager per class loader
    }
    // A bootstrap profile has to be chosen before login2; the first profile the service offers is
    // used.
    AuthService auth = AuthService.getInstance(ctx);
    BootstrapLoginResult bootstrap = auth.getBootstrapInfo2();
    auth.setBootstrapProfile(bootstrap.bootstrapInfo.getProfiles().get(0));
    LoginResult login = auth.login2(user, "secret1");
    // The service's error text becomes the assertion message if sign-in fails.
    assertTrue(login.error, login.success);
    // The host is needed twice: the sync intent carries it, and the stored account is looked up by
    // user and host at the end.
    String host = login.loginInfo.getServiceHost();

    MealBrowserActivity browser = Robolectric.buildActivity(MealBrowserActivity.class).get();
    // The listener ties sync events to the browser activity, and that activity's started intents
    // are inspected below; it is removed after the sync so it does not outlive this test.
    SyncListener listener = new SyncProgressListener(browser);
    FoodSyncTracker.getCurrentSyncSet().addListener(listener);
    // Tokens are expired only after a successful login, so the client holds a token the server now
    // rejects.
    NoteService.get().expireTokens(user);
    Robolectric.buildService(Service.class).create().get().handle(new Intent("android.intent.action.SYNC")
        .putExtra("com.evernote.extra.username", user).putExtra("com.evernote.extra.service_host", host));
    // Idling the main looper runs work the listener posted there, which includes starting the
    // authentication screen.
    shadowOf(Looper.getMainLooper()).idle();
    FoodSyncTracker.getCurrentSyncSet().removeListener(listener);

    Intent started = shadowOf(browser).getNextStartedActivity();
    assertNotNull(started);
    assertEquals(AuthenticationActivity.class.getName(), started.getComponent().getClassName());
    // The username travels in the intent, so only the password is typed into the form below.
    assertEquals(user, started.getStringExtra("EXTRA_LOGIN_USERNAME"));

    AuthenticationActivity auth2 = Robolectric.buildActivity(AuthenticationActivity.class, started).setup().get();
    ((EditText) auth2.findViewById(R.id.password)).setText("secret1");
    auth2.findViewById(R.id.btn_sign_in).performClick();
    // Sign-in completes asynchronously: the loop polls every 50 ms for up to 30 s, idling the main
    // looper each pass so results posted back are delivered, until the form finishes.
    long end = System.currentTimeMillis() + 30000;
    while (!auth2.isFinishing()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The same user and host as the first login must resolve to the account that the new sign-in
    // updated.
    LoginInfo stored = AccountManager2.getInstance().findAccount(user, host).getLoginInfo();
    assertTrue(stored.getExpirationTime() > System.currentTimeMillis());
    assertTrue(stored.getNoteStoreUrl().length() > 0);
  }
}
