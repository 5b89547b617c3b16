/*
 * Runs the typed console commands under Robolectric against a real sign-in. signIn creates a fresh
 * account on NoteService and points service_host at it before the settings load. It then starts
 * the account and session managers, logs in, and seeds a notebook, two tags and a meal note on the
 * server, so that data reaches the device only through the sync at its end. commands builds the
 * registry, and run feeds it standard input one line at a time until the input ends.
 */
package host;

import android.content.Context;
import android.content.Intent;
import com.evernote.cli.CommandRegistry;
import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.conn.ClientFactory;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.service.SyncService;
import com.evernote.config.AppConfig;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Tag;
import com.evernote.ui.LocalAccount;
import com.evernote.client.andrcli.AndrCliSyncService;
import com.evernote.client.andrcli.CatNoteCommand;
import com.evernote.client.andrcli.CreateNoteCommand;
import com.evernote.client.andrcli.DeleteContentClassCommand;
import com.evernote.client.andrcli.EditFieldCommand;
import com.evernote.client.andrcli.ExitCommand;
import com.evernote.client.andrcli.ListNoteDirCommand;
import com.evernote.client.andrcli.ListNotesCommand;
import com.evernote.client.andrcli.ListTagsCommand;
import com.evernote.client.andrcli.LoadAliasesCommand;
import com.evernote.client.andrcli.LoadEditNoteCommand;
import com.evernote.client.andrcli.NoteCountsCommand;
import com.evernote.client.andrcli.PrepareNoteCommand;
import com.evernote.client.andrcli.SaveAliasesCommand;
import com.evernote.client.andrcli.SetAliasCommand;
import com.evernote.client.andrcli.UnsetAliasCommand;
import com.evernote.client.andrcli.UpdateNotebookCommand;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.noteservice.NoteService;

/**
 * The typed-command console (client/andrcli) under Robolectric: opens the client library with a
 * signed-in account, registers every command, then runs each line of standard input as a command,
 * printing to standard output ("exit" ends it).
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
  /**
   * Each command class adds itself to the registry. A command missing from this list is unknown to
   * the console.
   */
  public static CommandRegistry commands() {
    CommandRegistry registry = new CommandRegistry();
    CatNoteCommand.register(registry);
    CreateNoteCommand.register(registry);
    DeleteContentClassCommand.register(registry);
    EditFieldCommand.register(registry);
    ExitCommand.register(registry);
    ListNoteDirCommand.register(registry);
    ListNotesCommand.register(registry);
    ListTagsCommand.register(registry);
    LoadAliasesCommand.register(registry);
    LoadEditNoteCommand.register(registry);
    NoteCountsCommand.register(registry);
    PrepareNoteCommand.register(registry);
    SaveAliasesCommand.register(registry);
    SetAliasCommand.register(registry);
    UnsetAliasCommand.register(registry);
    UpdateNotebookCommand.register(registry);
    return registry;
  }

  /**
   * The state the console expects: an account signed in on the (stand-in) note service, whose
   * notebook Food (besides the default one the service gives), tags lunch and dinner and a meal note were synced (AndrCliSyncService)
   * into the client library's database under the app's files.
   */
  public static void signIn() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    // A NoteService already running in this JVM is reused, so a second signIn does not start
    // another server.
    NoteService service = NoteService.get() != null ? NoteService.get() : NoteService.start(0);
    // Gives a name such as cook42017, which varies from run to run on a shared service.
    String user = "cook" + System.nanoTime() % 100000;
    service.createAccount(user, user + "@example.com", "secret1");
    // Set before AppConfig.init so the settings it loads see the service address, in the same way
    // Device points settings at servers before they are read.
    System.setProperty("service_host", service.getBaseUrl());
    AppConfig.init(ctx);
    AccountManager2.initialize(ctx);
    // The session manager needs its client factory and keys before AuthService logs in through it.
    SessionManager.initialize2(new ClientFactory("Food/1", "device-1", "Android-console", ctx.getCacheDir()), "key", "secret");
    AuthService auth = AuthService.getInstance(ctx);
    // The first bootstrap profile the service offers is chosen before login2 runs.
    auth.setBootstrapProfile(auth.getBootstrapInfo2().bootstrapInfo.getProfiles().get(0));
    LoginResult login = auth.login2(user, "secret1");
    // A failed login stops the setup with the service's own error text.
    if (!login.success) throw new IllegalStateException(login.error);

    // The notebook, tags and note are created through the server's note store, so the local
    // database holds them only after the sync below.
    SessionNoteStore store = login.session.getNoteStore();
    Notebook food = store.createNotebook(new Notebook().setName("Food"));
    store.createTag(new Tag().setName("lunch"));
    store.createTag(new Tag().setName("dinner"));
    Note soup = new Note().setTitle("Soup").setNotebookGuid(food.getGuid()).setContent("<en-note>hot soup</en-note>");
    soup.setAttributes(new NoteAttributes().setContentClass("evernote.food.meal"));
    soup.setTagNames(java.util.Arrays.asList("lunch"));
    store.createNote(soup);

    LoginInfo signedIn = login.loginInfo;
    // Builds a new LoginInfo from the signed-in username, token, host and port, adding the app's
    // files directory and the user name. The setters below copy the store and web URLs, the expiry
    // and the user id, which the constructor does not take.
    LoginInfo device = new LoginInfo(false, signedIn.getUsername(), signedIn.getAuthToken(), signedIn.getServiceHost(),
        ctx.getFilesDir().getPath(), user, signedIn.getServicePort());
    device.setNoteStoreUrl(signedIn.getNoteStoreUrl());
    device.setWebPrefixUrl(signedIn.getWebPrefixUrl());
    device.setWebApiUrl(signedIn.getWebApiUrl());
    device.setExpirationTime(signedIn.getExpirationTime());
    device.setUserId(signedIn.getUserId());
    AccountManager2.getInstance().updateLoginInfo(device);
    LocalAccount.open(new String[0], new String[0][]);
    SyncService.start(AccountManager2.getInstance());
    // as the console's sync check starts it (SyncTester.runSync)
    Intent sync = new Intent(ctx, AndrCliSyncService.class).setAction("android.intent.action.SYNC")
        .putExtra("com.evernote.extra.sync_primary", true)
        .putExtra("com.evernote.extra.username", device.getUsername())
        .putExtra("com.evernote.extra.service_host", device.getServiceHost());
    // handleIntent runs the service's intent handling on this thread, so the synced data is in the
    // local database by the time signIn returns.
    Robolectric.buildIntentService(AndrCliSyncService.class, sync).create().handleIntent();
  }

  @Test
  public void run() throws Exception {
    signIn();
    CommandRegistry registry = commands();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    // The loop ends when standard input ends. Each line is echoed with "> " so the output shows
    // which command produced it.
    for (String line; (line = in.readLine()) != null; ) {
      System.out.println("> " + line);
      try {
        // A RuntimeException is caught per line and printed with "ERROR!", so one bad command does
        // not end the session.
        registry.execute(line, System.out);
      } catch (RuntimeException e) {
        System.out.println("ERROR! " + e);
      }
    }
  }
}
