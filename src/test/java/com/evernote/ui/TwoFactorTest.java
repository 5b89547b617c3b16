package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import standin.noteservice.NoteService;

/** Sign-in of a user whose service asks for a one-time code: the code screen opens, a wrong code is refused, the right one signs in. */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorTest {

  private static void await(Callable<Boolean> done) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (!done.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void signInAsksForTheCodeAndTheRightCodeStoresTheAccount() throws Exception {
    if (NoteService.get() == null) {
      NoteService.start(0);
    }
    NoteService.get().createAccount("guarded", "guarded@example.com", "secret1");
    NoteService.get().enableTwoFactor("guarded", "424242", "***-42");
    System.setProperty("service_host", NoteService.get().getBaseUrl());
    Context ctx = RuntimeEnvironment.getApplication();
    AppConfig.init(ctx);
    AccountManager2.initialize(ctx);
    SessionManager.initialize2(new ClientFactory("Food/1", "device-1", "Android-test", ctx.getCacheDir()), "key", "secret");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

    final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    await(new Callable<Boolean>() {
      public Boolean call() {
        return login.getLoginInfo() != null;
      }
    });
    login.getFragment().getView().findViewById(R.id.login_button).performClick();
    await(new Callable<Boolean>() {
      public Boolean call() {
        return login.getFragment() instanceof LoginFragment && login.getFragment().getView() != null;
      }
    });
    ((EditText) login.getFragment().getView().findViewById(R.id.username)).setText("guarded");
    ((EditText) login.getFragment().getView().findViewById(R.id.password)).setText("secret1");
    login.getFragment().getView().findViewById(R.id.btn_sign_in).performClick();
    final IntentForResult[] started = new IntentForResult[1];
    await(new Callable<Boolean>() {
      public Boolean call() {
        IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent().getClassName().equals(TwoFactorActivity.class.getName())) {
          started[0] = next;
        }
        return started[0] != null;
      }
    });
    assertNull(AccountManager2.getInstance().findAccount("guarded", started[0].intent.getStringExtra("EXTRA_HOST")));

    final TwoFactorActivity screen = Robolectric.buildActivity(TwoFactorActivity.class, started[0].intent).setup().get();
    assertEquals(screen.getString(R.string.two_factor_text_sms, "***-42"), ((TextView) screen.findViewById(R.id.two_factor_text)).getText().toString());
    final TextView error = (TextView) screen.findViewById(R.id.error_message);
    ((EditText) screen.findViewById(R.id.code)).setText("111111");
    screen.findViewById(R.id.positive_button).performClick();
    await(new Callable<Boolean>() {
      public Boolean call() {
        return error.getText().length() > 0;
      }
    });
    assertEquals(screen.getString(R.string.two_factor_invalid_code_text), error.getText().toString());

    ((EditText) screen.findViewById(R.id.code)).setText("424242");
    screen.findViewById(R.id.positive_button).performClick();
    await(new Callable<Boolean>() {
      public Boolean call() {
        return screen.isFinishing();
      }
    });
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertNotNull(AccountManager2.getInstance().findAccount("guarded", started[0].intent.getStringExtra("EXTRA_HOST")));

    shadowOf(login).receiveResult(started[0].intent, Activity.RESULT_OK, null);
    assertTrue(login.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
  }
}
