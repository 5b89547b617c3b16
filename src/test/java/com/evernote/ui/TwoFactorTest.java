/*
 * Runs a full sign-in against a local note service. It creates an account that requires a one-time
 * code and points the app at that service through the service_host property. It then initializes
 * AppConfig, AccountManager2 and SessionManager, and completes the password step with AuthService
 * before opening the code screen. The property is set before those initializers run, and the
 * session is initialized before login2 is called. Code checks finish off the main thread, so await
 * polls a condition while pumping the main looper.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.auth.AuthService;
import com.evernote.client.conn.ClientFactory;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.SessionManager;
import com.evernote.config.AppConfig;
import com.evernote.food.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.noteservice.NoteService;

/** A user whose service asks for a one-time code after the password: the code screen (opened by its intent) refuses a wrong code and signs in with the right one. */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorTest {

  /**
   * Polls done every 50 ms, idling the main looper between checks so results posted by background
   * work reach the views, and fails with timed out after 30 seconds.
   */
  private static void await(Callable<Boolean> done) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (!done.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void codeScreenRefusesAWrongCodeAndTheRightOneStoresTheAccount() throws Exception {
    // A service already started by an earlier test in the same run is reused; otherwise one is
    // started here.
    if (NoteService.get() == null) {
      NoteService.start(0);
    }
    NoteService.get().createAccount("guarded", "guarded@example.com", "secret1");
    // Turns on the code step for this account, with the code the test later enters and the hint
    // the screen should show.
    NoteService.get().enableTwoFactor("guarded", "424242", "***-42");
    System.setProperty("service_host", NoteService.get().getBaseUrl());
    Context ctx = RuntimeEnvironment.getApplication();
    AppConfig.init(ctx);
    AccountManager2.initialize(ctx);
    SessionManager.initialize2(new ClientFactory("Food/1", "device-1", "Android-test", ctx.getCacheDir()), "key", "secret");
    AuthService auth = AuthService.getInstance(ctx);
    auth.setBootstrapProfile(auth.getBootstrapInfo2().bootstrapInfo.getProfiles().get(0));
    auth.login2("guarded", "secret1"); // the password step leaves the session waiting for the code
    String host = NoteService.get().getBaseUrl();
    // The extras carry the user, the service host and the hint that the screen's prompt shows.
    Intent intent = new Intent(ctx, TwoFactorActivity.class).putExtra("EXTRA_USERNAME", "guarded")
        .putExtra("EXTRA_HOST", host).putExtra("EXTRA_TWO_FACTOR_HINT", "***-42");

    final TwoFactorActivity screen = Robolectric.buildActivity(TwoFactorActivity.class, intent).setup().get();
    // The prompt is the two_factor_text_sms string formatted with the hint.
    assertEquals(screen.getString(R.string.two_factor_text_sms, "***-42"), ((TextView) screen.findViewById(R.id.two_factor_text)).getText().toString());
    final TextView error = (TextView) screen.findViewById(R.id.error_message);
    ((EditText) screen.findViewById(R.id.code)).setText("111111");
    // The wrong code is checked off the main thread, so await waits until the error view has any
    // text before reading it.
    screen.findViewById(R.id.positive_button).performClick();
    await(new Callable<Boolean>() {
      public Boolean call() {
        return error.getText().length() > 0;
      }
    });
    assertEquals(screen.getString(R.string.two_factor_invalid_code_text), error.getText().toString());

    ((EditText) screen.findViewById(R.id.code)).setText("424242");
    // With the right code, the screen finishes with RESULT_OK, and the account is then stored
    // under this user and host.
    screen.findViewById(R.id.positive_button).performClick();
    await(new Callable<Boolean>() {
      public Boolean call() {
        return screen.isFinishing();
      }
    });
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertNotNull(AccountManager2.getInstance().findAccount("guarded", host));
  }
}
