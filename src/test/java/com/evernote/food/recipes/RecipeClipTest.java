/*
 * Exercises background recipe clipping from start to end against a local NoteService. A
 * PendingClip row is queued and RecipeClippingService is started. BackgroundRecipeClipper then
 * loads the clip's URL in a hidden WebView, and the test plays the page's script side by calling
 * JSClipInterface methods directly. setUp creates a fresh server account, logs in, and replaces
 * ClientDaoFactory's static instance with DeviceFactory, so DAO lookups return the MealDatabase
 * built in setUp; tearDown puts the old factory back. awaitLoaded is how the test stays in step:
 * it idles the main looper until the WebView's last loaded URL matches, which shows that the
 * clipper has moved on.
 */
package com.evernote.food.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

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
import com.evernote.client.session.account.DaoLookup;
import com.evernote.client.sync.engine.SyncSession;
import com.evernote.client.sync.engine.SyncStatistics;
import com.evernote.client.sync.service.SyncService;
import com.evernote.config.AppConfig;
import com.evernote.edam.type.Note;
import com.evernote.food.dao.ClipState;
import com.evernote.food.dao.CustomPlaceSchema;
import com.evernote.food.dao.DaoSession;
import com.evernote.food.dao.MealDatabase;
import com.evernote.food.dao.MealSchemaUpdater;
import com.evernote.food.dao.NoteDao;
import com.evernote.food.dao.PhotoSchemaUpgrader;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import standin.noteservice.NoteService;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class RecipeClipTest {

    /**
     * Built fresh in every setUp and handed out by DeviceFactory. It is static because
     * DeviceFactory is a static nested class with no reference to the test instance.
     */
    static MealDatabase device;

    static final class DeviceFactory extends ClientDaoFactory {
        @Override
        protected DaoSet newDao(LoginInfo result) {
            // Ignores the login it is given and always returns the shared device database, so
            // every DAO lookup during a test sees the same tables.
            return device;
        }
    }

    private LoginResult login;
    /**
     * The factory's original values of "instance" and "initialized", saved by swap in setUp and
     * restored in tearDown.
     */
    private Object[] appFactory;

    /**
     * Sets each named static field of type to the matching value by reflection, in order. It
     * returns the previous values in the same order, so passing them to a second call restores the
     * fields. Each field must exist and be static. If one lookup throws partway through, the
     * fields before it have already been changed.
     */
    private static Object[] swap(Class<?> type, String[] names, Object[] values) throws Exception {
        Object[] old = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            Field field = type.getDeclaredField(names[i]);
            field.setAccessible(true);
            old[i] = field.get(null);
            field.set(null, values[i]);
        }
        return old;
    }

    @Before
    public void setUp() throws Exception {
        // The service is started only when none is running, so all tests in the JVM share one
        // instance. It is started with port 0, and its address is read back through getBaseUrl.
        if (NoteService.get() == null)
            NoteService.start(0);
        // A suffix taken from nanoTime gives each test its own account on the shared service. The
        // modulo limits the suffix to five digits, so two tests getting the same name is unlikely
        // but not impossible.
        String user = "clipper" + System.nanoTime() % 100000;
        NoteService.get().createAccount(user, user + "@example.com", "secret1");
        // The service address is set as a system property before AppConfig, the account manager
        // and the session manager are initialized.
        System.setProperty("service_host", NoteService.get().getBaseUrl());
        Context ctx = RuntimeEnvironment.getApplication();
        AppConfig.init(ctx);
        AccountManager2.initialize(ctx);
        SyncService.start(AccountManager2.getInstance());
        SessionManager.initialize2(new ClientFactory("Food/1", "device-1", "Android-test", ctx.getCacheDir()), "key", "secret");
        // Clearing "instance" and "initialized" lets install register DeviceFactory as the factory
        // in use. The old values are kept for tearDown.
        appFactory = swap(ClientDaoFactory.class, new String[] { "instance", "initialized" }, new Object[] { null, Boolean.FALSE });
        new DeviceFactory().install();
        // Clearing the singleton makes each test get a new BackgroundRecipeClipper, so no WebView
        // or state from an earlier test is reused.
        swap(BackgroundRecipeClipper.class, new String[] { "instance" }, new Object[] { null });
        AuthService auth = AuthService.getInstance(ctx);
        BootstrapLoginResult bootstrap = auth.getBootstrapInfo2();
        // The first bootstrap profile is chosen before login2 runs.
        auth.setBootstrapProfile(bootstrap.bootstrapInfo.getProfiles().get(0));
        login = auth.login2(user, "secret1");
        assertTrue(login.error, login.success);

        // One NO_ACCESS config is shared by the table schemas below and by the device
        // MealDatabase.
        DaoConfig config = new DaoConfigBuilder().setAccessLevel(AccessLevel.NO_ACCESS).build();
        SchemaHelper.open(ctx, 8, Arrays.asList(new NotebookTableSchema(config), new NoteTableUpgrade(config),
                new TagSchema(config), new NoteTagTable(), new ResourceTableSchema(config),
                new AppDataTableSchema("note_appdata", "notes"), new AppDataTableSchema("resource_appdata", "resources"),
                new MealSchemaUpdater(), new PhotoSchemaUpgrader(ctx), new CustomPlaceSchema()));
        File dir = Files.createTempDirectory("r1clip").toFile();
        LoginInfo li = login.loginInfo;
        // Keeps the server login's user, token, host and port, but gives the local database a new
        // temp directory and a name built from nanoTime, so no test reuses another test's files.
        LoginInfo info = new LoginInfo(false, li.getUsername(), li.getAuthToken(), li.getServiceHost(), dir.getPath(),
                "clip" + System.nanoTime(), li.getServicePort());
        // The note store URL, web prefix and user id are not constructor arguments, so they are
        // copied across separately.
        info.setNoteStoreUrl(li.getNoteStoreUrl());
        info.setWebPrefixUrl(li.getWebPrefixUrl());
        info.setUserId(li.getUserId());
        device = new MealDatabase(info, config);
        // The server login is added as an account only when no account is current yet.
        if (AccountManager2.getInstance().getCurrentAccount() == null)
            AccountManager2.getInstance().addAccount(li);
    }

    @After
    public void tearDown() throws Exception {
        // Puts the factory fields back. The static device database and the clipper singleton are
        // left as they are.
        swap(ClientDaoFactory.class, new String[] { "instance", "initialized" }, appFactory);
    }

    /**
     * Runs one simple sync for the test's login and returns once it is done. Callers rely on that
     * when they read server guids right after it.
     */
    private void sync() throws Exception {
        SessionNoteStore store = login.session.getNoteStore();
        new SyncSession().startSimpleSync(new SyncStatistics(), login.loginInfo, false, store);
    }

    /** Runs the main looper's posts until the hidden WebView has loaded something matching. */
    private static WebView awaitLoaded(BackgroundRecipeClipper clipper, String part) throws Exception {
        // Tries up to 1000 times with 20 ms sleeps, about 20 s in total. clipper.webView is read
        // again on every pass because the clipper may create the view only after its work has been
        // posted. Matching with contains lets callers pass just part of a URL or script.
        for (int i = 0; i < 1000; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            WebView view = clipper.webView;
            if (view != null) {
                // Script strings passed to loadUrl are recorded here as well. That is how the test
                // can wait for the serializer and for the clipArticle call.
                String last = Shadows.shadowOf(view).getLastLoadedUrl();
                if (last != null && last.contains(part))
                    return view;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("never loaded " + part);
    }

    @Test
    public void aQueuedClipsPageBecomesARecipeNoteThatTheNextSyncUploads() throws Exception {
        NotebookRow notebook = new NotebookRow();
        notebook.setName("Recipes");
        // The notebook is created locally and then synced, so it has a server guid by the time the
        // clip refers to it.
        device.getNotebookDao().createNotebook(notebook);
        sync();
        DaoSession session = DaoLookup.getDao(login.loginInfo);
        PendingClip clip = new PendingClip();
        clip.setNotebookGuid(device.getNotebookDao().findById(notebook.getId()).getGuid());
        clip.setUrl("http://recipes.example/tomato-soup");
        clip.setTitle("Tomato soup");
        clip.setTags(Arrays.asList("soup"));
        clip.setComment("from Ann");
        // The clip carries tags and a comment. The comment later shows up as a div ahead of the
        // clipped HTML in the uploaded note.
        session.getClipDao().createClip(clip);

        // Starting the service is what hands the queued clip to the background clipper.
        Robolectric.buildService(RecipeClippingService.class, new Intent()).create().startCommand(0, 1);
        // The service has already created the clipper singleton by now, so getInstance returns
        // that same object and its WebView.
        BackgroundRecipeClipper clipper = BackgroundRecipeClipper.getInstance(RuntimeEnvironment.getApplication(), null);
        WebView page = awaitLoaded(clipper, "http://recipes.example/tomato-soup");
        ShadowWebView shadow = Shadows.shadowOf(page);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // The object the clipper registered under the name "JSClipInterface". The test calls its
        // methods the way the page's scripts would.
        JSClipInterface js = (JSClipInterface) shadow.getJavascriptInterface("JSClipInterface");

        // what the page's scripts call: DOM ready, the libraries' init, then the serializer's result
        js.domReady(clip.getUrl(), "Tomato soup");
        // Each callback makes the clipper inject the next script: domReady leads to the serializer
        // and articleReady to the clipArticle call for the page's host. Waiting between calls
        // keeps the steps in the order the clipper expects.
        awaitLoaded(clipper, "html_serializer");
        js.articleReady(clip.getUrl());
        awaitLoaded(clipper, "EN.clipArticle(\"recipes.example\")");
        // The serialized article HTML. After clipDone the clipper writes the recipe note and marks
        // the clip complete.
        js.clipDone("<h1>Tomato soup</h1><p>Simmer the tomatoes.</p>");

        PendingClip stored = null;
        // Polls the clip row up to 500 times, 20 ms apart, until it reaches CLIP_COMPLETE, because
        // the note is written off the test thread.
        for (int i = 0; i < 500 && (stored == null || stored.getState() != ClipState.CLIP_COMPLETE); i++) {
            Thread.sleep(20);
            stored = session.getClipDao().getClip(clip.getId());
        }
        assertEquals(ClipState.CLIP_COMPLETE, stored.getState());
        ClientNote recipe = session.getNoteDao().getNote(stored.getNoteId());
        assertEquals(NoteDao.RECIPE_CONTENT_CLASS, recipe.getAttributes().getContentClass());
        // A null guid shows the note exists only locally until the next sync.
        assertEquals(null, recipe.getGuid());

        sync();
        String guid = session.getNoteDao().getNote(stored.getNoteId()).getGuid();
        assertNotNull(guid);
        Note up = login.session.getNoteStore().getNote(guid, true, false, false, false);
        assertEquals("Tomato soup", up.getTitle());
        assertEquals("http://recipes.example/tomato-soup", up.getAttributes().getSourceURL());
        // The uploaded ENML is expected to end with the comment in a div, then an hr, then the
        // clipped HTML, just before the closing en-note tag.
        assertTrue(up.getContent(), up.getContent().contains("<div>from Ann</div><hr/><h1>Tomato soup</h1><p>Simmer the tomatoes.</p></en-note>"));
    }

    @Test
    public void aPageThatFailsLeavesTheClipFailedAndTheViewBlank() throws Exception {
        // This clip has no notebook guid, tags or comment, so only the failure path is exercised.
        DaoSession session = DaoLookup.getDao(login.loginInfo);
        PendingClip clip = new PendingClip();
        clip.setUrl("http://recipes.example/broken");
        clip.setTitle("Broken");
        session.getClipDao().createClip(clip);

        Robolectric.buildService(RecipeClippingService.class, new Intent()).create().startCommand(0, 1);
        BackgroundRecipeClipper clipper = BackgroundRecipeClipper.getInstance(RuntimeEnvironment.getApplication(), null);
        WebView page = awaitLoaded(clipper, "http://recipes.example/broken");
        ((JSClipInterface) Shadows.shadowOf(page).getJavascriptInterface("JSClipInterface")).clipFailed();

        // After clipFailed the clipper loads about:blank. Waiting for it shows that the failure
        // has been handled before the row is read.
        awaitLoaded(clipper, "about:blank");
        PendingClip stored = session.getClipDao().getClip(clip.getId());
        assertEquals(ClipState.CLIP_FAIL, stored.getState());
        // The failed try is counted once and no note is linked, which the row shows as note id -1.
        assertEquals(1, stored.getAttemptCount());
        assertEquals(-1, stored.getNoteId());
    }

    @Test
    public void aMixedCaseUrlIsLoadedUnchanged() throws Exception {
        PendingClip clip = new PendingClip();
        clip.setUrl("http://recipes.example/Tomato-Soup?Serves=4");
        clip.setTitle("Tomato soup");
        DaoLookup.getDao(login.loginInfo).getClipDao().createClip(clip);

        Robolectric.buildService(RecipeClippingService.class, new Intent()).create().startCommand(0, 1);
        BackgroundRecipeClipper clipper = BackgroundRecipeClipper.getInstance(RuntimeEnvironment.getApplication(), null);
        WebView page = awaitLoaded(clipper, "recipes.example");
        // The whole URL reaches loadUrl exactly as stored, with its upper-case path and query left
        // as they are.
        assertEquals("http://recipes.example/Tomato-Soup?Serves=4", Shadows.shadowOf(page).getLastLoadedUrl());
        ((JSClipInterface) Shadows.shadowOf(page).getJavascriptInterface("JSClipInterface")).clipFailed(); // frees the worker
        awaitLoaded(clipper, "about:blank");
    }
}
