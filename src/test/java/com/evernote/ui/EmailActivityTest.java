/*
 * Emails a synced meal through EmailActivity against a NoteService running in the same JVM. The
 * test creates a fresh user, signs in through AuthService with the first bootstrap profile,
 * creates the note and a Food notebook on the service, and saves a local meal with the same guid
 * before opening the screen by note id. It first checks that an empty address is refused and
 * nothing reaches the outbox. It then fills the recipient field from a contact pick plus a typed
 * address and checks the sent message. waitFor polls the main looper because the screen loads and
 * sends in the background.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.BootstrapLoginResult;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.conn.ClientFactory;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.NotebookRow;
import com.evernote.client.session.SessionManager;
import com.evernote.food.Food;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDatabase;
import com.evernote.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.noteservice.NoteService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Food.class)
public class EmailActivityTest {

  @Test
  public void emailsAMealAndRefusesAnEmptyAddress() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // The service is shared by every test in the JVM, so it is started only once.
    if (NoteService.get() == null) {
      NoteService.start(0);
    }
    // The time-derived suffix gives a username that earlier tests on the shared service are
    // unlikely to have created.
    String user = "mailer" + (System.nanoTime() % 100000);
    NoteService.get().createAccount(user, user + "@example.com", "secret1");
    // service_host is pointed at the local service before AppConfig.init and the login below.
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
    served.setTitle("Soup");
    served.setContent("<en-note>Soup</en-note>");
    com.evernote.edam.type.Notebook food = new com.evernote.edam.type.Notebook();
    food.setName("Food");
    // The note is filed in a notebook created on the service, and the local meal reuses the note's
    // guid so that both refer to the same note.
    served.setNotebookGuid(login.session.getNoteStore().createNotebook(food).getGuid());
    served = login.session.getNoteStore().createNote(served);
    MealDatabase db = (MealDatabase) AndroidClientDaoProvider.forAccount(login.loginInfo);
    NotebookRow notebook = new NotebookRow();
    notebook.setName("Food");
    db.getNotebookDao().createNotebook(notebook);
    Meal meal = new Meal();
    meal.setTitle("Soup");
    meal.setGuid(served.getGuid());
    meal.setNotebookId(notebook.getId());
    db.getTagDao2().saveMeal(meal);

    // The contacts provider is registered before the screen is built, so the recipient field's
    // suggestions have a source.
    Robolectric.setupContentProvider(host.ContactsProviderStandIn.class, android.provider.ContactsContract.AUTHORITY);
    Intent intent = new Intent().putExtra("ExtraNoteID", meal.getNoteId());
    EmailActivity email = Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
    waitFor(email, 0);
    // A set lastSubject shows that the screen finished loading the meal.
    assertNotNull(email.lastSubject);

    email.toView.setText("");
    email.validateAndSend();
    assertNotNull(email.errorMessage);
    // The refused send must leave this user's outbox empty.
    assertEquals(0, NoteService.get().outbox(user).size());

    // Bob is picked from the contacts: "bo" finds him, the pick writes "<address>,"; Ann is typed after a space.
    email.toView.setText("bo");
    ContactCursorAdapter contacts = (ContactCursorAdapter) email.toView.getAdapter();
    // Suggestion filtering is asynchronous, so this polls up to 100 times, 50 ms apart (about five
    // seconds), until exactly one contact matches "bo".
    for (int i = 0; i < 100 && contacts.getCount() != 1; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    assertEquals(1, contacts.getCount());
    email.toView.setText(contacts.convertToString((android.database.Cursor) contacts.getItem(0)));
    email.toView.append(" ann@example.com");
    assertEquals("<bob@example.org>, ann@example.com", email.toView.getText().toString());
    // Cleared so the next assertion sees only what this send sets.
    email.errorMessage = null;
    email.validateAndSend();
    waitFor(email, 1);
    assertEquals(null, email.errorMessage);
    String sent = NoteService.get().outbox(user).get(0);
    // The sent message must list both recipients and end with the meal title.
    assertTrue(sent, sent.contains("[bob@example.org, ann@example.com]") && sent.endsWith("Soup"));
  }

  /**
   * The first loop runs at most 200 rounds of 50 ms: it always waits for lastSubject, and when
   * sent is above zero it also waits until the send button is enabled again. With sent 0, only
   * lastSubject is awaited. The second loop always idles 20 more rounds so that trailing callbacks
   * run.
   */
  private static void waitFor(EmailActivity email, int sent) throws Exception {
    for (int i = 0; i < 200 && (email.lastSubject == null || NoteService.get() != null && sent > 0 && email.sendButton.isEnabled() == false); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }
}
