/*
 * Steps through LoginActivity's sign-in, registration and password-reset fragments against a
 * NoteService in the same JVM, with one account, diner, created the first time the service starts.
 * setUp points service_host at that service, builds the activity and waits until it reports login
 * info. Each test then clicks through the fragments with the helpers below, which idle the main
 * looper while background requests finish. The registration tests read the captcha answer straight
 * from the service's private web and captchas fields by reflection, so they depend on those names.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.evernote.client.conn.ClientFactory;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.SessionManager;
import com.evernote.config.AppConfig;
import com.evernote.food.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.noteservice.NoteService;

/** Landing -> sign in / register (captcha) / reset password, against the stand-in note service. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

  /**
   * Rebuilt in every setUp, so no fragment or dialog state carries over between tests.
   */
  private LoginActivity activity;

  @Before
  public void setUp() throws Exception {
    if (NoteService.get() == null) {
      // The service and the diner account are created once per JVM; later tests reuse both.
      NoteService.start(0).createAccount("diner", "diner@example.com", "secret1");
    }
    System.setProperty("service_host", NoteService.get().getBaseUrl());
    Context ctx = RuntimeEnvironment.getApplication();
    AppConfig.init(ctx);
    AccountManager2.initialize(ctx);
    SessionManager.initialize2(new ClientFactory("Food/1", "device-1", "Android-test", ctx.getCacheDir()), "key", "secret");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // Tests only begin once getLoginInfo returns non-null.
    await(new Callable<Boolean>() {
      public Boolean call() {
        return activity.getLoginInfo() != null;
      }
    });
  }

  /**
   * Checks done every 50 ms for up to 30 seconds, idling the main looper between checks so posted
   * results are delivered, and fails with "timed out" past the deadline.
   */
  private void await(Callable<Boolean> done) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (!done.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Waits for the fragment type and for its view, because type and click look up widgets inside
   * that view.
   */
  private void awaitFragment(final Class<?> type) throws Exception {
    await(new Callable<Boolean>() {
      public Boolean call() {
        return type.isInstance(activity.getFragment()) && activity.getFragment().getView() != null;
      }
    });
  }

  private void type(int id, String text) {
    ((EditText) activity.getFragment().getView().findViewById(id)).setText(text);
  }

  private void click(int id) {
    activity.getFragment().getView().findViewById(id).performClick();
    // Idling after the click runs whatever the click posted at once; slower results still need
    // await.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void awaitFinished() throws Exception {
    await(new Callable<Boolean>() {
      public Boolean call() {
        return activity.isFinishing();
      }
    });
  }

  /**
   * Opens the sign-in form from the landing screen and submits diner with the given password;
   * callers decide what to wait for.
   */
  private void signIn(String password) throws Exception {
    click(R.id.login_button);
    awaitFragment(LoginFragment.class);
    type(R.id.username, "diner");
    type(R.id.password, password);
    click(R.id.btn_sign_in);
  }

  @Test
  public void signInWithTheRightPasswordReturnsOk() throws Exception {
    signIn("secret1");
    awaitFinished();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
  }

  @Test
  public void wrongPasswordShowsTheForgotPasswordDialog() throws Exception {
    signIn("secret9");
    await(new Callable<Boolean>() {
      public Boolean call() {
        return activity.isDialogShowing(43);
      }
    });
    // After the refused password the activity stays open.
    assertFalse(activity.isFinishing());
  }

  @Test
  public void registerThroughCaptchaSignsTheNewUserIn() throws Exception {
    click(R.id.register_button);
    awaitFragment(RegistrationFragment.class);
    type(R.id.email, "newbie@example.com");
    type(R.id.username, "newbie");
    type(R.id.password, "secret2");
    click(R.id.register);
    awaitFragment(CaptchaFragment.class);
    final CaptchaFragment captcha = (CaptchaFragment) activity.getFragment();
    // The captcha answer is only read after the refresh button is enabled, by which time
    // captchaKey is expected to be set.
    await(new Callable<Boolean>() {
      public Boolean call() {
        return captcha.refreshButton.isEnabled();
      }
    });
    // The answer comes from the service's own map for this form, so the typed text matches.
    type(R.id.edit_captcha, captchaText(captcha.captchaKey));
    click(R.id.confirm);
    awaitFinished();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // The result must flag a new user, and exactly one account must be stored.
    assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("com.evernote.NEW_USER_CREATED_PARAMETER", false));
    assertEquals(1, AccountManager2.getInstance().getAccounts().size());
  }

  @Test
  public void enterInTheCaptchaFieldRegistersOnce() throws Exception {
    click(R.id.register_button);
    awaitFragment(RegistrationFragment.class);
    type(R.id.email, "typist@example.com");
    type(R.id.username, "typist");
    type(R.id.password, "secret2");
    click(R.id.register);
    awaitFragment(CaptchaFragment.class);
    final CaptchaFragment captcha = (CaptchaFragment) activity.getFragment();
    await(() -> captcha.refreshButton.isEnabled());
    type(R.id.edit_captcha, captchaText(captcha.captchaKey));
    // Only ENTER down is sent at first; the up event follows once the service no longer holds this
    // captcha, that is once registration has begun. The test then expects a single successful
    // finish.
    captcha.captchaInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    // The key comes back up while the registration is under way (the service has used the captcha).
    for (int i = 0; i < 600 && captchaText(captcha.captchaKey) != null; i++) Thread.sleep(50);
    captcha.captchaInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    awaitFinished();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
  }

  @Test
  public void takenUsernameIsRefused() throws Exception {
    click(R.id.register_button);
    awaitFragment(RegistrationFragment.class);
    final RegistrationFragment form = (RegistrationFragment) activity.getFragment();
    type(R.id.username, "diner");
    // idleFor moves the looper clock ahead two seconds, so work posted with a delay of up to two
    // seconds runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    await(new Callable<Boolean>() {
      public Boolean call() {
        return form.usernameTaken;
      }
    });
    assertEquals(activity.getString(R.string.username_exists), form.usernamePopup.getText().toString());
    type(R.id.email, "other@example.com");
    type(R.id.password, "secret2");
    click(R.id.register);
    // With the name taken, register shows dialog 62 at once, and errorMessage holds the same
    // username_exists text.
    assertTrue(activity.isDialogShowing(62));
    assertEquals(activity.getString(R.string.username_exists), form.errorMessage);
  }

  @Test
  public void resetPasswordReturnsToSignIn() throws Exception {
    click(R.id.login_button);
    awaitFragment(LoginFragment.class);
    click(R.id.forgot_password);
    awaitFragment(ResetPasswordFragment.class);
    type(R.id.email, "diner@example.com");
    click(R.id.confirm);
    awaitFragment(LoginFragment.class);
    // After the reset the activity goes back to the sign-in fragment and shows a password_reset
    // toast.
    assertEquals(activity.getString(R.string.password_reset), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void webRegistrationResultOpensSignInWithTheNewName() throws Exception {
    // The attempted user id stored in LOGIN_PREF must appear in the sign-in username field after
    // an OK result for request code 2.
    activity.getSharedPreferences("LOGIN_PREF", 0).edit().putString("PREF_ATTEMPTED_USER_ID", "webuser").commit();
    activity.onActivityResult(2, Activity.RESULT_OK, null);
    awaitFragment(LoginFragment.class);
    assertEquals("webuser", ((EditText) activity.getFragment().getView().findViewById(R.id.username)).getText().toString());
  }

  /** The text the stand-in drew into the captcha of this form. */
  private static String captchaText(String captchaUrl) throws Exception {
    // Reads NoteService's private web field, then that object's captchas map, while synchronized
    // on the map. The key is the text after "form=" in captchaUrl, so a URL ending in "form=abc"
    // looks up "abc". It returns null once the entry is gone, which is what the ENTER test waits
    // for.
    Field web = NoteService.class.getDeclaredField("web");
    web.setAccessible(true);
    Object handler = web.get(NoteService.get());
    Field captchas = handler.getClass().getDeclaredField("captchas");
    captchas.setAccessible(true);
    synchronized (captchas.get(handler)) {
      return ((Map<String, String>) captchas.get(handler)).get(captchaUrl.substring(captchaUrl.indexOf("form=") + 5));
    }
  }
}
