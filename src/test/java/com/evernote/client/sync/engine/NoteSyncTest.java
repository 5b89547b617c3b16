/*
 * Runs sync end to end against a NoteService. The service is started once per class loader, and
 * each test signs a fresh account into it. setUp initializes config, accounts, the sync service,
 * the session manager and a new SyncManager. It then swaps ClientDaoFactory's static fields by
 * reflection so DeviceFactory hands out whatever database the static device field holds; @After
 * puts the old values back. Sync runs either directly through SyncSession or along the app's chain
 * of a SyncManager request, the started service intent and DeviceSyncService.handle. The tests
 * cover note and meal round trips between devices, meal notes changed on the service, an expired
 * token, and retry alarms after transport failures.
 */
package com.evernote.client.sync.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.BootstrapLoginResult;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.conn.ClientFactory;
import com.evernote.client.dao.ClientDaoFactory;
import com.evernote.client.dao.DaoSet;
import com.evernote.client.dao.db.AppDataTableSchema;
import com.evernote.client.dao.db.SchemaHelper;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.AccessLevel;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.DaoConfig;
import com.evernote.client.dao2.DaoConfigBuilder;
import com.evernote.client.dao2.NoteTableUpgrade;
import com.evernote.client.dao2.NoteTagTable;
import com.evernote.client.dao2.NotebookRow;
import com.evernote.client.dao2.NotebookTableSchema;
import com.evernote.client.dao2.ResourceTableSchema;
import com.evernote.client.dao2.TagSchema;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.util.ContentStream;
import com.evernote.config.AppConfig;
import com.evernote.client.sync.api.RetryPolicy;
import com.evernote.client.sync.api.SyncManager;
import com.evernote.client.sync.api.SyncManagerBroadcastReceiver;
import com.evernote.client.sync.api.SyncProgressWatcher;
import com.evernote.client.sync.service.SyncService;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.Notebook;
import com.evernote.food.dao.CustomPlaceSchema;
import com.evernote.food.dao.FoodSyncService;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDao;
import com.evernote.food.dao.MealDatabase;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.dao.MealSchemaUpdater;
import com.evernote.food.dao.PhotoSchemaUpgrader;
import com.evernote.food.sync.FoodSyncTracker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Arrays;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.thrift.transport.TTransportException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.RuntimeEnvironment;

import standin.noteservice.NoteService;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "com.evernote.client.sync.engine", application = android.app.Application.class)
public class NoteSyncTest {

  /** The database of the device that syncs next. */
  static AndroidClientDao device;
  /**
   * Counts accounts made in this run; combined with a nanoTime suffix it keeps usernames distinct
   * on a service that outlives each test, e.g. the third test with nanoTime ending in 12345 signs
   * up as "syncer312345".
   */
  private static int accounts;

  /**
   * Ignores the LoginInfo it is given and returns the static device, so a sync writes into
   * whichever database was assigned to device last.
   */
  static final class DeviceFactory extends ClientDaoFactory {
    @Override
    protected DaoSet newDao(LoginInfo result) {
      return device;
    }
  }

  private LoginResult login;

  @Before
  public void setUp() throws Exception {
    // The service is started only when none is running, so later tests reuse it and the accounts
    // already made there.
    if (NoteService.get() == null) {
      NoteService.start(0);
    }
    String user = "syncer" + (++accounts) + System.nanoTime() % 100000;
    NoteService.get().createAccount(user, user + "@example.com", "secret1");
    // Set before AppConfig, the session manager and the login that follow, so they are initialized
    // after the host points at the running service.
    System.setProperty("service_host", NoteService.get().getBaseUrl());
    Context ctx = RuntimeEnvironment.getApplication();
    AppConfig.init(ctx);
    AccountManager2.initialize(ctx);
    SyncService.start(AccountManager2.getInstance());
    SessionManager.initialize2(new ClientFactory("Food/1", "device-1", "Android-test", ctx.getCacheDir()), "key", "secret");
    // A fresh SyncManager is installed before the factory swap and the login.
    setUpSyncManager();
    // The factory is one per class loader (the application's start may have installed its own): the devices' takes its place.
    appFactory = swapFactory(null, Boolean.FALSE);
    // Installed only after the swap has cleared instance and set initialized to false.
    new DeviceFactory().install();
    AuthService auth = AuthService.getInstance(ctx);
    BootstrapLoginResult bootstrap = auth.getBootstrapInfo2();
    // The first bootstrap profile is chosen before login2 is called.
    auth.setBootstrapProfile(bootstrap.bootstrapInfo.getProfiles().get(0));
    login = auth.login2(user, "secret1");
    // Passing login.error as the message shows the service's reason when the login fails.
    assertTrue(login.error, login.success);
  }

  /**
   * The factory's previous instance and initialized values, in that order, as returned by
   * swapFactory and restored after each test.
   */
  private Object[] appFactory;

  /**
   * For each of the two private static fields, reads the current value and then writes the new
   * one, returning the old values in the order instance, initialized.
   */
  private static Object[] swapFactory(Object instance, Object initialized) throws Exception {
    Object[] old = new Object[2];
    String[] names = { "instance", "initialized" };
    Object[] values = { instance, initialized };
    for (int i = 0; i < 2; i++) {
      Field field = ClientDaoFactory.class.getDeclaredField(names[i]);
      field.setAccessible(true);
      old[i] = field.get(null);
      field.set(null, values[i]);
    }
    return old;
  }

  @After
  public void restoreAppFactory() throws Exception {
    // Runs even when a test fails, so the next test starts from the factory state this one found.
    swapFactory(appFactory[0], appFactory[1]);
  }

  private AndroidClientDao newDevice(String name) throws Exception {
    return newDevice(name, false);
  }

  /** A device's own database for the signed-in account. */
  private AndroidClientDao newDevice(String name, boolean meals) throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    // The same NO_ACCESS config is given to the schemas below and to the DAO built at the end.
    DaoConfig config = new DaoConfigBuilder().setAccessLevel(AccessLevel.NO_ACCESS).build();
    SchemaHelper.open(ctx, 8, Arrays.asList(new NotebookTableSchema(config),
        new NoteTableUpgrade(config), new TagSchema(config), new NoteTagTable(), new ResourceTableSchema(config),
        new AppDataTableSchema("note_appdata", "notes"), new AppDataTableSchema("resource_appdata", "resources"),
        new MealSchemaUpdater(), new PhotoSchemaUpgrader(ctx), new CustomPlaceSchema()));
    // Each device gets its own temporary directory, named from "f7" plus the device name.
    File dir = Files.createTempDirectory("f7" + name).toFile();
    LoginInfo user = login.loginInfo;
    // Copies the signed-in user's name, token, host, port, URLs, expiry and user id, but gives the
    // device its own directory and a name made unique by nanoTime, so two devices of one account
    // keep separate databases.
    LoginInfo info = new LoginInfo(false, user.getUsername(), user.getAuthToken(), user.getServiceHost(), dir.getPath(),
        name + System.nanoTime(), user.getServicePort());
    info.setNoteStoreUrl(user.getNoteStoreUrl());
    info.setWebPrefixUrl(user.getWebPrefixUrl());
    info.setWebApiUrl(user.getWebApiUrl());
    info.setExpirationTime(user.getExpirationTime());
    info.setUserId(user.getUserId());
    // Meal devices are built as MealDatabase, which the meal tests cast back to.
    return meals ? new MealDatabase(info, config) : new AndroidClientDao(info, config);
  }

  @Test
  public void mealMadeOnOneDeviceComesBackOnAnEmptyOne() throws Exception {
    // Meal templates are initialized before any Meal is created.
    Meal.initTemplates(RuntimeEnvironment.getApplication());
    MealDatabase first = (MealDatabase) newDevice("first", true);
    NotebookRow notebook = new NotebookRow();
    notebook.setName("Food");
    first.getNotebookDao().createNotebook(notebook);
    Meal meal = new Meal();
    meal.setTitle("Lunch at Luigi's");
    meal.setNotebookId(notebook.getId());
    meal.setDescription("Minestrone");
    MealDao firstMeals = (MealDao) first.getAndroidNoteDao();
    // The returned id links the photo to its meal below.
    long mealId = firstMeals.saveMeal(meal);
    MealPhoto photo = new MealPhoto();
    photo.setMime("image/jpeg");
    photo.setNoteId(meal.getNoteId());
    photo.setMealIdValue(mealId);
    photo.setCaption("soup");
    // The photo's bytes are stored through the meal sync state; the meal is then saved again after
    // addPhoto so the stored meal includes the photo.
    first.getMealSyncState().savePhoto(photo, new ByteArrayInputStream("photo".getBytes("UTF-8")), null);
    meal.addPhoto(photo);
    firstMeals.saveMeal(meal);

    // The first device uploads; the second starts with an empty database and only downloads.
    syncThroughService(first);
    MealDatabase second = (MealDatabase) newDevice("second", true);
    syncThroughService(second);

    List listed = ((MealDao) second.getAndroidNoteDao()).listRecentMeals();
    // Exactly one meal must arrive, with title, description and its single photo.
    assertEquals(1, listed.size());
    Meal copy = (Meal) listed.get(0);
    assertEquals("Lunch at Luigi's", copy.getTitle());
    assertEquals("Minestrone", copy.getDescription());
    assertEquals(1, copy.getPhotos().size());

    // deleted as MealActivity.saveAndClose does: the deletion comes down to an empty device, which lists no meal
    meal.setDeleted(System.currentTimeMillis());
    meal.setActive(false);
    firstMeals.saveMeal(meal);
    syncThroughService(first);
    MealDatabase third = (MealDatabase) newDevice("third", true);
    // A third, empty device is used because the second already holds a copy of the meal.
    syncThroughService(third);
    List left = ((MealDao) third.getAndroidNoteDao()).listRecentMeals(); // null when no meal is listed
    assertTrue(left == null || left.isEmpty());
  }

  private void sync(AndroidClientDao on) throws Exception {
    // device must be set before the sync starts, since DeviceFactory hands out this field.
    device = on;
    SessionNoteStore store = login.session.getNoteStore();
    new SyncSession().startSimpleSync(new SyncStatistics(), login.loginInfo, false, store);
  }

  @Test
  public void noteMadeOnOneDeviceComesBackOnAnEmptyOne() throws Exception {
    AndroidClientDao first = newDevice("first");
    NotebookRow notebook = new NotebookRow();
    notebook.setName("Meals");
    first.getNotebookDao().createNotebook(notebook);
    ClientNote note = new ClientNote();
    note.setTitle("Soup");
    note.setNotebookId(notebook.getId());
    first.getAndroidNoteDao().createEmptyNote(note);
    ContentStream content = first.getAndroidNoteDao().getContentWriter(note.getNoteId());
    content.write("<en-note>hot soup</en-note>");
    // The content is written and closed before the sync, so the upload carries it.
    content.close();

    sync(first);
    AndroidClientDao second = newDevice("second");
    sync(second);

    // The guid is read from the first device after both syncs, and the second device looks the
    // note up by it.
    String guid = first.getAndroidNoteDao().getNoteById(note.getNoteId()).getGuid();
    assertNotNull(guid);
    ClientNote copy = second.getAndroidNoteDao().getNoteByGuid(guid);
    assertEquals("Soup", copy.getTitle());
    assertEquals("<en-note>hot soup</en-note>", read(second, copy.getNoteId()));
  }

  private static String read(AndroidClientDao on, long noteId) throws Exception {
    Reader in = on.getAndroidNoteDao().getContentReader(noteId);
    StringBuilder text = new StringBuilder();
    // Reads one char at a time until read returns -1 at the end of the content.
    for (int c; (c = in.read()) != -1; ) {
      text.append((char) c);
    }
    in.close();
    return text.toString();
  }

  /**
   * Exposes the protected onHandleIntent at package level, so a test can run a sync intent
   * synchronously on a service it built.
   */
  public static class DeviceSyncService extends FoodSyncService {
    void handle(Intent intent) {
      onHandleIntent(intent);
    }
  }

  /** The app's chain: SyncManager request, the service intent, FoodSyncService with the meal filters. */
  private void syncThroughService(AndroidClientDao on) throws Exception {
    // Set before the request, since the service's sync reaches this database through
    // DeviceFactory.
    device = on;
    SyncManager.getInstance().requestSync("test", login.loginInfo, DeviceSyncService.class);
    // Robolectric records started services instead of running them; the recorded intent is handed
    // to a freshly built DeviceSyncService.
    Intent launched = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    Robolectric.buildService(DeviceSyncService.class).create().get().handle(launched);
  }

  private static void setUpSyncManager() throws Exception {
    // A policy that always retries, with a delay of 1 for every retry count.
    SyncManager manager = new SyncManager(RuntimeEnvironment.getApplication(), new RetryPolicy() {
      public boolean shouldRetry() {
        return true;
      }

      public int nextDelay(int retryCount) {
        return 1;
      }
    }) { };
    // The singletons outlive a test's application in this class loader: each test gets a manager of its own.
    Field instance = SyncManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    // Clears the leftover instance so initialize sees none.
    instance.set(null, null);
    try {
      SyncManager.initialize(manager, new FoodSyncTracker());
    } catch (IllegalStateException watcherSet) {
      Method setInstance = SyncManager.class.getDeclaredMethod("setInstance", SyncManager.class);
      setInstance.setAccessible(true);
      setInstance.invoke(null, manager);
      SyncService.setSyncState(SyncProgressWatcher.getInstance());
    }
  }


  @Test
  public void mealChangedOnTheServiceComesDownAndOtherNotesStayUp() throws Exception {
    SessionNoteStore store = login.session.getNoteStore();
    store.createNotebook(new Notebook().setName("Meals"));
    // Only this note carries the meal content class; the memo has none.
    Note toast = store.createNote(new Note().setTitle("Toast").setContent("<en-note>toast</en-note>")
        .setAttributes(new NoteAttributes().setContentClass("evernote.food.meal")));
    Note memo = store.createNote(new Note().setTitle("Memo").setContent("<en-note>memo</en-note>"));
    AndroidClientDao phone = newDevice("phone");
    // The first sync brings both notes' fate to the phone: the meal note comes down, the memo does
    // not.
    syncThroughService(phone);

    // Changed on the service only; the second sync must carry the new title and content down.
    store.updateNote(toast.setTitle("Jam toast").setContent("<en-note>toast and jam</en-note>"));
    syncThroughService(phone);

    ClientNote local = phone.getAndroidNoteDao().getNoteByGuid(toast.getGuid());
    assertEquals("Jam toast", local.getTitle());
    assertEquals("<en-note>toast and jam</en-note>", read(phone, local.getNoteId()));
    // -1 means the phone has no note for the memo's guid, so the plain note stayed on the service.
    assertEquals(-1, phone.getAndroidNoteDao().getNoteIdByGuid(memo.getGuid()));
  }

  @Test
  public void expiredTokenEndsInTheAuthFailedPath() throws Exception {
    // Assigned directly, because this intent is handled without going through syncThroughService.
    device = newDevice("tablet");
    NoteService.get().expireTokens(login.loginInfo.getUsername());
    // Built by hand with the SYNC action and the username and service host extras that identify
    // the account.
    Intent sync = new Intent("android.intent.action.SYNC")
        .putExtra("com.evernote.extra.username", login.loginInfo.getUsername())
        .putExtra("com.evernote.extra.service_host", login.loginInfo.getServiceHost());
    Robolectric.buildService(DeviceSyncService.class).create().get().handle(sync);

    LoginInfo stored = AccountManager2.getInstance()
        .findAccount(login.loginInfo.getUsername(), login.loginInfo.getServiceHost()).getLoginInfo();
    // The stored account is expected to lose its expiry, which becomes 0, and its note store URL,
    // which becomes empty.
    assertEquals(0L, (long) stored.getExpirationTime());
    assertEquals("", stored.getNoteStoreUrl());
  }

  @Test
  public void transportFailureSetsARetryAlarmThatRelaunchesTheSync() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    SyncManager.getInstance().requestSync("retry", login.loginInfo, DeviceSyncService.class);
    // The request starts a service; here it is only checked, not handled.
    assertNotNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

    // A transport failure reported on completion must schedule an alarm.
    SyncManager.getInstance().onSyncCompleted(new TTransportException("connection refused"));
    ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
        .getNextScheduledAlarm();
    // The alarm's pending intent carries the RETRY_SYNC action; delivering it to the receiver must
    // start the SYNC service again for the same user.
    Intent retry = Shadows.shadowOf(alarm.operation).getSavedIntent();
    assertEquals("com.evernote.Food.RETRY_SYNC", retry.getAction());
    new SyncManagerBroadcastReceiver().onReceive(ctx, retry);

    Intent relaunched = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals("android.intent.action.SYNC", relaunched.getAction());
    assertEquals(login.loginInfo.getUsername(), relaunched.getStringExtra("com.evernote.extra.username"));
    // The relaunched request is completed with no exception.
    SyncManager.getInstance().onSyncCompleted(null);
  }

  @Test
  public void anotherAccountsTransportFailureBeforeTheFirstRetryGetsARetryAlarmOfItsOwn() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    // A second account on the same host and port, differing only by its username, with no token.
    LoginInfo other = new LoginInfo(false, "other" + login.loginInfo.getUsername(), null,
        login.loginInfo.getServiceHost(), null, null, login.loginInfo.getServicePort());
    SyncManager.getInstance().requestSync("retry", login.loginInfo, DeviceSyncService.class);
    SyncManager.getInstance().onSyncCompleted(new TTransportException("connection refused"));
    SyncManager.getInstance().requestSync("retry", other, DeviceSyncService.class);
    SyncManager.getInstance().onSyncCompleted(new TTransportException("connection refused"));

    // Two alarms, one per account: the second failure does not replace the first account's pending
    // retry.
    assertEquals(2, Shadows.shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
        .getScheduledAlarms().size());
  }
}
