/*
 * Clips recipe web pages in the background. requestClip starts or wakes a worker thread. For each
 * pending clip, the worker refreshes the clipping scripts, then either saves an image URL directly
 * as an img tag or posts a URL load to the handler's thread and blocks on clipLock for up to ten
 * minutes. Scripts injected into the page call back through the JavaScript interfaces, which set
 * clipStatus and notify clipLock; clipPage then records failure or success and broadcasts the
 * outcome. Scripts are read from a downloaded directory, falling back to the app assets, and are
 * cached by name. clipStatus, currentClip and webViewInUse are shared by the worker, the handler's
 * thread and the JavaScript callbacks.
 */
package com.evernote.food.recipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.account.DaoLookup;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.net.NetworkUtils;
import com.evernote.food.dao.ClipDao;
import com.evernote.food.dao.ClipState;
import com.evernote.food.dao.DaoSession;
import com.evernote.util.DownloadUtils;
import com.evernote.util.SyncUtils;

public final class BackgroundRecipeClipper {

    // these two fields are accessible from different threads and
    // they're used as locks
    final Object clipLock = new Object();
    /**
     * requestClip holds workerLock while it checks workerThread and either starts a worker or
     * notifies a waiting one; clipLock instead pairs the timed wait in clipPage with the
     * notifications sent by clipDone and clipFailed.
     */
    final Object workerLock = new Object();
    //----------------------

    ResourceFetcher resourceFetcher;
    /**
     * Created lazily by the synchronized getInstance, so the context and handler of the first
     * caller are the ones kept for the life of the process.
     */
    private static BackgroundRecipeClipper instance;

    final Queue clipQueue = new LinkedList();

    Context appContext;

    /**
     * Resolved lazily by getRecipeDao, and stays null while no account with login info is
     * available, so every later call tries the lookup again.
     */
    private DaoSession recipeDao;

    //---------
    // thread for clip work
    Thread workerThread = null;

    // flag indicates if there's a clip running
    // -1 == failed
    // 0 == nothing going on
    // 1 == clipping in progress
    // 2 == clipping successful
    int clipStatus = 0;

    WebView webView;
    WebSettings webSettings;
    /**
     * All WebView work (URL loads, script injection, user agent changes) is posted to this handler
     * rather than run on the worker.
     */
    Handler handler;

    boolean isRunning;

    /**
     * Set by updateUserAgent the first time it posts a UserAgentUpdate; while it stays true, later
     * calls change webSettings directly on the calling thread. access$5400 clears it again.
     */
    boolean webViewInUse;

    // reference to clip that's currently being processed
    PendingClip currentClip;

    private String scriptPrefix;
    private String scriptSuffix;

    private List imageExtensions = Arrays.asList(".png", ".gif", ".jpg", ".jpeg");
    private AccountInfo accountInfo;

    String lastUrl = null;
    /**
     * Set by loadClipUrl and read by clipDone to log how long the page took from the load request
     * to the result.
     */
    long clipStartTime;
    boolean isClipping;

    private File scriptDir;
    /**
     * Set by requestClip before it starts or wakes the worker.
     */
    boolean newRecipesPending;

    /**
     * Shared by all instances; the values are SoftReferences to script text, so the garbage
     * collector may clear them, in which case getCachedScript returns null for that name.
     */
    static Map scriptCache = new HashMap();

    /**
     * The names that updateJavascriptLibs checks against the server. Each name needs a .js suffix
     * because its .md5 companion is built by cutting the name at .js; for example, init.js pairs
     * with init.md5.
     */
    String[] javascriptLibs = {"preclip.js",
            "foodSpecialCases.js",
            "PageInfo.js",
            "platform.js",
            "jquery-1.7.2.min.js",
            "makeJQueryAvailableForClearly.js",
            "clearly_component.js",
            "GlobalUtils.js",
            "init.js",
            "html_serializer.js"};

    /**
     * Combined with |= in requestClip, so a forced request is not lost when a later call passes
     * false; only access$5500 clears it.
     */
    boolean forceClip;

    /**
     * Names whose source this instance has read and stored in libSources; loadAssetScript does
     * nothing for a name that is already listed here.
     */
    HashSet loadedLibs = new HashSet();

    // sites that require a mobile user agent when clipping
    private String[] mobileUserAgentSites = {"brit.co"};

    /**
     * Per-instance map from script name to the wrapped javascript: URL text; getCachedScript
     * checks it before the static soft cache.
     */
    Map libSources = new HashMap();
    StringBuilder scratchBuilder;
    StringBuilder secondaryScratchBuilder;

    /**
     * Static bridge that lets code holding only the WebView install the DOM-ready poll.
     */
    static void access$2500(WebView view) {
        injectDomReadyCallback(view);
    }

    /**
     * Lets the worker run the private clipPage for one clip.
     */
    static void access$2600(BackgroundRecipeClipper clipper, PendingClip clip) {
        clipper.clipPage(clip);
    }

    /**
     * Clears workerThread so that the next requestClip starts a fresh worker instead of notifying;
     * always returns null.
     */
    static Thread access$5200(BackgroundRecipeClipper clipper) {
        clipper.workerThread = null;
        return null;
    }

    /**
     * Releases webViewInUse, so the next updateUserAgent posts a UserAgentUpdate again; always
     * returns false.
     */
    static boolean access$5400(BackgroundRecipeClipper clipper) {
        clipper.webViewInUse = false;
        return false;
    }

    /**
     * Resets the forceClip flag that requestClip accumulates; always returns false.
     */
    static boolean access$5500(BackgroundRecipeClipper clipper) {
        clipper.forceClip = false;
        return false;
    }

    /**
     * @param context
     * @param handler handler for posting web view work
     */
    private BackgroundRecipeClipper(Context context, Handler handler) {
        // Only the application context is kept, so a singleton that lives for the whole process
        // does not hold on to an activity.
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        resourceFetcher = new ResourceFetcher();

        // Together with scriptSuffix, wraps a script's source into a javascript: URL that appends
        // a script element to the page head and then logs success through JSBridge.
        this.scriptPrefix = "javascript:(function() { "
                + "var script=document.createElement('script');"
                + "script.type='text/javascript';" +
                "script.text=";

        this.scriptSuffix = ";document.head.appendChild(script);JSBridge.log(\"success\");})();";

        // Downloaded script updates are kept in a javascript folder under the app's external files
        // directory; loadScript prefers files there over the bundled assets.
        File f = context.getExternalFilesDir(null);
        this.scriptDir = new File(f, "javascript");
    }

    /**
     * Finds out if clip should be done for a given url based off of accepted image types
     * 
     * @param urlStr url to check
     */
    private boolean isImageUrl(String urlStr) {

        for (String s : (List<String>) imageExtensions) {
            if (urlStr.contains(s))
                return true;
        }

        return false;
    }

    /**
     * Submits a request to start the clip thread
     *
     * @param force whether to force a clip
     */
    public final void requestClip(boolean force) {
        Log.d("BackgroundRecipeClipper", "newRecipesToClip");

        newRecipesPending = true;

        this.forceClip |= force;

        // synch on object that worker thread shares lock with.
        // If worker thread isn't running, then start it up
        synchronized (workerLock) {
            // A null workerThread means no worker is alive, because the worker clears it through
            // access$5200. Otherwise notify wakes a worker waiting on workerLock, and notify
            // requires holding that lock here.
            if (workerThread == null) {
                workerThread = new ClipWorker(this, (byte) 0);
                workerThread.start();
            } else {
                workerLock.notify();
            }
        }
    }

    /**
     * Update user agent based on clipSite.
     * @param clipSite to check if should use mobile agent.
     */
    private void updateUserAgent(String clipSite) {
        boolean useMobileAgent = false;
        try {
            // check if should browse clip site using mobile agent
            String domain = Uri.parse(clipSite).getHost().toLowerCase();
            for (String site : mobileUserAgentSites) {
                if (domain.contains(site)) {
                    useMobileAgent = true;
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e("BackgroundRecipeClipper",
                    "Error trying to find out if site needs to be clipped using mobile user agent" + ex.getMessage());
        }

        // When webViewInUse is already true, the settings are changed on the calling thread.
        // Otherwise the change is posted to the handler, and the flag is set so later calls skip
        // the post.
        if (webViewInUse) {
            try {
                if (webSettings != null) {
                    if (useMobileAgent) {
                        // A null agent restores the WebView's default user agent; every other site
                        // gets the fixed desktop Firefox string below.
                        webSettings.setUserAgentString(null);
                    } else {
                        webSettings.setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
                    }
                }
            } catch (Exception ex) {
                Log.e("BackgroundRecipeClipper", "Error trying to set user agent" + ex.getMessage());
            }
        } else {
            webViewInUse = true;

            // runs on handler
            handler.post(new UserAgentUpdate(this, useMobileAgent));
        }

    }

    private AccountInfo getAccountInfo() {
        // Cached after the first non-null lookup; a null result is looked up again on the next
        // call.
        if (this.accountInfo == null) {
            this.accountInfo = AccountManager2.getInstance().getCurrentAccount();
        }

        return this.accountInfo;
    }

    /**
     * @return DAO for recipes
     */
    final DaoSession getRecipeDao() {
        if (recipeDao == null) {
            try {
                final AccountInfo account = getAccountInfo();
                final LoginInfo authRequest = account == null ? null : account.getLoginInfo();
                // Without login info no DAO is created and null is returned; callers then fail on
                // getClipDao(), and that failure ends up in their own catch blocks.
                if (authRequest != null) {
                    recipeDao = DaoLookup.getDao(authRequest);
                }
            } catch (Exception e) {
                Log.e("BackgroundRecipeClipper", "Error initializing ", e);
            }
        }

        return recipeDao;
    }

    /**
     * This runs on the worker thread.
     *
     * @param clip represents something to clip
     */
    private void clipPage(final PendingClip clip) {
        // keep a reference to the current clip, so
        // there's a handle to its content id
        currentClip = clip;
        try {
            // An unreachable network is turned into an exception so it takes the same path as any
            // other failure: clipStatus becomes -1, the clip is marked CLIP_FAIL and a FAIL
            // broadcast is sent, with no START broadcast before it.
            if (NetworkUtils.isNetworkUnreachable(this.appContext)) {
                Log.d("BackgroundRecipeClipper",
                        "Won't clip, because network is unreachable");

                throw new IOException("Won't clip, because network is unreachable");
            }

            // Refreshes the downloaded scripts, at most once a day, before any page is loaded, so
            // the injected libraries are the newest available.
            updateJavascriptLibs();

            broadcastClipState(clip, TaskState.STATE_START);

            // doing this for reporting failures later
            clipStatus = 1;

            currentClip.setClipStartTime(System.currentTimeMillis());

            String siteInfo = currentClip.getUrl();
            if (!(siteInfo.toLowerCase().contains("http"))) {
                siteInfo = "http://" + siteInfo;
            }

            updateUserAgent(siteInfo);

            // Image URLs are saved without loading a page, so clipImage sets clipStatus to 2 on
            // this thread and no wait is needed.
            if (isImageUrl(siteInfo.toLowerCase())) {
                clipImage(siteInfo);
            } else {
                try {
                    this.getRecipeDao().getClipDao().trackClipAttempt(clip, System.currentTimeMillis());
                } catch (Exception e) {
                    Log.e("BackgroundRecipeClipper", "Error tracking clip attempt", e);
                }

                // The load is posted while holding clipLock, and clipDone and clipFailed need that
                // lock to notify, so their notification cannot arrive before this thread is
                // waiting. wait releases the lock and returns on notify or after 600000 ms.
                synchronized (clipLock) {
                    // load the url for the given site
                    loadClipUrl(siteInfo);

                    // Wait for content to load. If content doesn't load in 10 minutes, then quit
                    // out of processing.
                    // NOTE: this define the length of time for the entire clip process!
                    Log.d("BackgroundRecipeClipper", "start wait for clip to complete");
                    clipLock.wait(10 * 60 * 1000);
                }
            }

        } catch (Exception e) {
            Log.e("BackgroundRecipeClipper", "Error when trying to clip", e);

            clipStatus = -1;
        }

        // if clipStatus is not successful, then we should tell the server
        if (clipStatus != 2) {
            // Any status other than 2 counts as a failure: 1 after a timeout or a failed save, or
            // -1 from an exception or clipFailed. The clip is then stored as CLIP_FAIL before the
            // failure report is posted.
            try {
                // update failure count info in local store

                currentClip.setState(ClipState.CLIP_FAIL);
                this.getRecipeDao().getClipDao().updateClip(this.currentClip);
            } catch (Exception e1) {
                Log.e("BackgroundRecipeClipper", "Error ", e1);
            }

            Log.w("BackgroundRecipeClipper", "Looks like the clip for " + currentClip
                    + " failed." + "==============");
            // Posted to the handler's thread, so reporting does not block the worker.
            reportClipFailure();
        }

        // STATE_SUCCESS is sent only when clipDone or clipImage reached status 2.
        TaskState clipState = (clipStatus == 2 ? TaskState.STATE_SUCCESS : TaskState.STATE_FAIL);
        broadcastClipState(clip, clipState);

        // Reset to 0 so that articleReady and clipDone ignore late callbacks from this page until
        // the next clip sets the status to 1.
        clipStatus = 0;
    }

    /**
     * Broadcast the clipping state
     *
     * @param clip the clip that this is about
     * @param state one of STATE_*
     */
    private void broadcastClipState(final PendingClip clip, TaskState state) {
        // Receivers match the ActionClipAttempt action and read ExtraState and ExtraID; a clip
        // that passes the network check gets a START broadcast followed by exactly one SUCCESS or
        // FAIL.
        Intent i = new Intent("ActionClipAttempt");
        i.putExtra("ExtraState", state);
        i.putExtra("ExtraID", clip.getId());
        appContext.sendBroadcast(i);
    }

    /**
     * @param url url to clip
     */
    private void clipImage(String url) {
        Log.d("BackgroundRecipeClipper", "clipImage() url=" + url);

        try {
            // set html for clip to the <img> tag
            final ClipDao recipeDao = getRecipeDao().getClipDao();
            StringBuilder content = new StringBuilder(50);
            content.append("<img src=\"").append(url).append("\"/>");
            recipeDao.saveClipContent(currentClip.getId(), content.toString());

            currentClip.setState(ClipState.CLIP_COMPLETE);
            recipeDao.updateClip(currentClip);
            // doing this for reporting failures later
            clipStatus = 2;
            // Status 2 tells clipPage that the clip succeeded; the saved content is then handed to
            // sync.
            SyncUtils.requestSync(this.appContext);
        } catch (Exception e) {
            // On any error clipStatus stays 1, so clipPage treats the image clip as failed.
            Log.e("BackgroundRecipeClipper", "Error while trying to save clip content id=" + currentClip.getId() + " - "
                    + currentClip, e);
        }
    }

    /**
     * This runs on the worker thread. Posts loading of the clip url in a webview.
     *
     * @param url the url to clip
     */
    private void loadClipUrl(final String url) {
        clipStartTime = System.currentTimeMillis();
        // WebView calls must run on the handler's thread, so the worker only posts the load and
        // goes back to waiting on clipLock.
        this.handler.post(new LoadUrlTask(this, url));
    }

    /**
     * Report clip failure on the handler's thread.
     */
    private void reportClipFailure() {
        handler.post(new ReportFailureTask(this));
    }

    final void startClipThread() {
        // run inside a separate thread
        Thread updateThread = new ClipThread(BackgroundRecipeClipper.this);
        // Called from domReady on the JavaScript bridge thread; the work runs on a new ClipThread
        // so that the callback returns at once.
        updateThread.start();
    }

    /**
     * Posts the article host to the handler.
     * 
     * @param host host for the article URL
     */
    final void loadArticleHost(String host) {
        // articleReady passes only the host part of the article URL, and it does so only while a
        // clip is in progress.
        this.handler.post(new ArticleHostTask(this, host));
    }

    /**
     * Check if script has already been loaded
     * 
     * @param key script name
     * @return the cached script, or null
     */
    private String getCachedScript(String key) {

        // The per-instance libSources map is checked first, then the static soft cache; a missing
        // entry and a cleared SoftReference both give null.
        String script = (String) libSources.get(key);
        if (script == null) {
            SoftReference sref = (SoftReference) scriptCache.get(key);
            script = (sref == null) ? null : (String) sref.get();
        }

        return script;

    }

    private boolean loadAssetScript(String key, StringBuilder scratch) {
        boolean hadScript = false;
        // For a name already in loadedLibs, the method returns false and posts nothing.
        if (!loadedLibs.contains(key)) {
            Log.d("BackgroundRecipeClipper", "loadJavascriptLib=" + key);

            // see if this library has been loaded before. If so, no
            // need to parse the .js file. Just reuse the last version.

            String script = getCachedScript(key);
            if (script != null) {
                Log.d("BackgroundRecipeClipper", "Script was cached, so no need to load again");
                // A cached script is posted for injection again instead of being reread;
                // loadedLibs is not updated on this path.
                this.handler.post(new CachedAssetScriptTask(this, script));
                hadScript = true;
            } else {
                InputStream is = null;
                try {
                    is = this.appContext.getAssets().open(key);
                    // readScript both wraps the source and posts its injection, so a successful
                    // read here already queues the script for the page.
                    script = readScript(is, scratch);
                    // The name is recorded only after a successful read, so a failed asset open
                    // can be retried on a later call.
                    loadedLibs.add(key);
                    libSources.put(key, script);
                    hadScript = true;
                } catch (Exception e) {
                    Log.e("BackgroundRecipeClipper", "Error loading javascript lib=" + key, e);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        Log.e("BackgroundRecipeClipper", "Error closing input stream", e);
                    }
                }
            }
        }
        return hadScript;
    }

    /**
     * Read script from a stream and then inject it into clip page on UI thread
     * 
     * @param is input stream for script
     * @return the script wrapped in the script prefix and suffix
     */
    private String readScript(InputStream is, StringBuilder scratch) throws IOException {
        InputStreamReader isReader = new InputStreamReader(is);
        // Reads through an 8 KB buffer; InputStreamReader uses the platform default charset.
        BufferedReader reader = new BufferedReader(isReader, 8 * 1024);
        String prefix = "//";

        for (;;) {
            // read line
            String line = reader.readLine();
            if (line == null) {
                break;
            }

            // trim any indents
            line = line.trim();

            // skip comment lines
            if (!line.startsWith(prefix)) {
                // After trimming, only whole lines that start with // are dropped: a line of
                // spaces followed by // note is skipped, while x = 1; // note is kept intact, and
                // block comments pass through.
                scratch.append(line).append("\n");
            }
        }

        // put script prefix and suffix around javascript just loaded
        scratch.insert(0, this.scriptPrefix);
        // scratch is not cleared here, so the caller must pass an empty builder; any earlier text
        // would end up inside the injected script.
        scratch.append(this.scriptSuffix);

        String script = scratch.toString();

        // inject javascript to clip page into UI thread
        this.handler.post(new InjectScriptTask(this, script));
        // Injection runs on the handler's thread. The returned wrapped URL is stored in libSources
        // by the callers, so a later load can reuse it.
        return script;
    }

    /**
     * Load script from file or prior script.
     * 
     * @param key the file from the "javascript" directory
     * @param scratch scratch builder
     * @return true if lib was loaded, false otherwise
     */
    final boolean loadScript(String key, StringBuilder scratch) {
        // Stays true only when the downloaded file is read successfully; every other path returns
        // the result of loadAssetScript.
        boolean hadScript = true;
        if (loadedLibs.contains(key)) {
            // Already-loaded names are only logged here. Their source is in libSources, so
            // getCachedScript finds it below and the script is injected again from the cache.
            Log.d("BackgroundRecipeClipper", "loadJavascriptLib lib=" + key + " already loaded");
        }

        // see if this library has been loaded before. If so, no
        // need to parse the .js file. Just reuse the previous version.
        String script = getCachedScript(key);
        if (script != null) {
            Log.d("BackgroundRecipeClipper", "Script was cached, so no need to load again");
            this.handler.post(new CachedScriptTask(this, script));
            return true;
        }

        // A downloaded copy in scriptDir takes precedence over the bundled asset of the same name.
        File file = new File(this.scriptDir, key);
        boolean loadedOld = false;
        if (file.exists()) {
            // load from updated location
            Log.d("BackgroundRecipeClipper", "loading lib=" + key + " from updated path");

            InputStream is = null;
            try {
                is = new FileInputStream(file);
                script = readScript(is, scratch);
                loadedLibs.add(key);
                libSources.put(key, script);
            } catch (Exception e) {
                Log.e("BackgroundRecipeClipper", "Error loading javascript lib=" + key, e);
                loadedOld = true;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    Log.e("BackgroundRecipeClipper", "Error closing input stream", e);
                }
            }
        }

        // if lib doesn't exist in local updated dir, then load it from
        // the application bundle
        if (loadedOld || !file.exists()) {
            // Falls back to the bundled asset when there is no downloaded copy or when reading it
            // failed.
            hadScript = loadAssetScript(key, scratch);
        }

        return hadScript;
    }

    /**
     * Use brute force to detect if it's ready. This is used because the javascript onLoad event
     * isn't called reliably.
     * 
     * @param webView what to clip
     */
    private static void injectDomReadyCallback(WebView webView) {
        Log.d("BackgroundRecipeClipper", "injectDomReadyCallback()");
        // Runs a check inside the page every 500 ms that only tests whether document exists; on
        // the first tick that finds it, JSClipInterface.domReady is called and the interval is
        // cleared.
        webView.loadUrl("javascript:(function(){" +
                "var readyStateCheckInterval = setInterval(function() {" +
                " if (document) {" +
                "JSBridge.log(\"document is ready!\");" +
                "JSClipInterface.domReady(document.URL, document.title);" +
                "clearInterval(readyStateCheckInterval);" +
                "} else {" +
                "JSBridge.log(\"document is NOT ready yet\");" +
                "}}, 500);" +
                "})();");
    }

    /**
     * Check if the local version of the clipping library scripts matches what's on the server. If
     * not, then download them locally.
     */
    private void updateJavascriptLibs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);

        // update local libs, not more than once a day
        String libVersion = "v1";

        // The directory must exist before the downloads below write into it.
        if (!this.scriptDir.exists()) {
            this.scriptDir.mkdirs();
        }

        String localLibVersion = prefs.getString("PrefRecipeClipScriptVersion", null);

        // When the stored version differs from libVersion, including the first run when none is
        // stored, every downloaded file is deleted. loadScript then uses the assets until new
        // copies are downloaded.
        if (!libVersion.equals(localLibVersion)) {
            File[] files = this.scriptDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }

            // update version number in local prefs
            prefs.edit().putString("PrefRecipeClipScriptVersion", libVersion).commit();
        }

        // For example, a check stored 3 hours ago gives updateMillis of 10800000, below 86400000,
        // so nothing is fetched. With no stored time the default 0 makes the difference huge, and
        // the check runs.
        long lastForcedUpdateTime = prefs.getLong("PrefRecipeClipScriptCheckTime", 0);
        long updateMillis = System.currentTimeMillis() - lastForcedUpdateTime;
        if (updateMillis < 86400000 /* one day */) {
            Log.d("BackgroundRecipeClipper", "Don't need to update javascript libs yet=" + updateMillis);
            return;
        }

        try {
            // libs are there, but check if server has different md5s
            for (String libName : javascriptLibs) {
                // The name is cut at the first .js; for example, jquery-1.7.2.min.js gives
                // jquery-1.7.2.min.md5.
                String md5Name = libName.substring(0, libName.indexOf(".js")) + ".md5";
                File md5File = new File(this.scriptDir, md5Name);
                File libFile = new File(this.scriptDir, libName);
                try {
                    // readFile returns null when the md5 file is missing, which forces a download
                    // below.
                    String localMd5 = readFile(md5File);
                    String md5Url = com.evernote.config.AppConfig.getInstance().getString(com.evernote.config.ConfigKey.CLIPPER_SCRIPTS_URL) + "/food/android/" + libVersion
                            + "/" + md5Name;
                    // BasicResponseHandler throws HttpResponseException for a non-2xx status,
                    // which is handled per library below.
                    String serverMd5 = httpGet(md5Url);
                    // A missing local md5, or one that differs from the server's ignoring case,
                    // triggers a download. The md5 file is rewritten only after the library
                    // download succeeds, so an interrupted update is retried on the next check.
                    if (localMd5 == null || !localMd5.equalsIgnoreCase(serverMd5)) {
                        Log.d("BackgroundRecipeClipper", "md5s are different, download updated file local=" + localMd5
                                + " server=" + serverMd5);
                        String libUrl = com.evernote.config.AppConfig.getInstance().getString(com.evernote.config.ConfigKey.CLIPPER_SCRIPTS_URL) + "/food/android/" + libVersion
                                + "/" + libName;
                        Exception err = DownloadUtils.downloadFile(libUrl, libFile);
                        if (err != null) {
                            // downloadFile reports failure by returning the exception. Rethrowing
                            // it aborts the whole loop, so the check time below is not stored and
                            // the next clip tries again.
                            throw err;
                        }

                        if (md5File.exists()) {
                            md5File.delete();
                        }
                        writeFile(md5File, serverMd5);
                    }
                } catch (HttpResponseException e) {
                    // 404 and 403 mean the server does not offer this library, so it is skipped
                    // and the loop continues; any other HTTP error aborts the update.
                    if (e.getStatusCode() == 404 || e.getStatusCode() == 403) {
                        Log.d("BackgroundRecipeClipper", "Javascript lib not on server=" + libName);
                    } else {
                        Log.e("BackgroundRecipeClipper", "Error updating javascript lib=" + libName, e);
                        throw e;
                    }
                }
            }

            Log.d("BackgroundRecipeClipper", "successfully updated javascript libs");

            // store last check time
            SharedPreferences.Editor editor = prefs.edit();
            // Reached only when every library was checked without an aborting error, so the
            // day-long skip starts only after a complete check.
            editor.putString("PrefRecipeClipScriptVersion", libVersion);
            editor.putLong("PrefRecipeClipScriptCheckTime", System.currentTimeMillis());
            editor.commit();

        } catch (Exception e) {
            Log.e("BackgroundRecipeClipper", "Error updating javascript libs", e);
        }
    }

    /**
     * Do HTTP get for a given url
     *
     * @param url url to retrieve
     * @return response
     */
    private static String httpGet(String url) throws IOException {
        BasicHttpParams httpParams = new BasicHttpParams();
        // Connect and read timeouts are both 10 seconds, so a stalled server makes one request
        // fail instead of holding the worker indefinitely.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
        HttpClient httpclient = new DefaultHttpClient(httpParams);

        // Prepare a request object
        HttpGet httpget = new HttpGet(url);

        // a simple String response handler that gets the entire output of the response in one big
        // string
        BasicResponseHandler responseHandler = new BasicResponseHandler();

        // Execute the request. Will throw an exception if the response doesn't have a success code.
        return httpclient.execute(httpget, responseHandler);
    }

    /**
     * Store data in a file.
     * 
     * @param file to write
     * @param data data of string type
     */
    private static void writeFile(File file, String data) throws IOException {
        OutputStreamWriter out = null;
        try {
            // Written as UTF-8; the writer is flushed and closed even when write throws, and the
            // exception still propagates.
            out = new OutputStreamWriter(new FileOutputStream(file),
                    "UTF-8");
            out.write(data);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Read a file as a string
     * 
     * @param file to read
     * @return file contents read as a string
     */
    private static String readFile(File file) {
        // Returns null for a null or missing file and on a read error; updateJavascriptLibs treats
        // null as having no local md5.
        String data = null;
        if (file != null && file.exists()) {
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(file);
                char[] buf = new char[40];
                int i = 0;
                int numRead = 0;
                StringBuilder bld = new StringBuilder((int) file.length());
                numRead = fileReader.read(buf);
                for (i = 0; i < numRead; i++) {
                    bld.append(buf[i]);
                }
                data = bld.toString();

            } catch (IOException e) {
                Log.e("BackgroundRecipeClipper", "couldn't read file =" + file);
            } finally {
                try {
                    if (fileReader != null) {
                        fileReader.close();
                    }
                } catch (Exception e) {
                    Log.e("BackgroundRecipeClipper", "Error closing reader", e);
                }
            }
        } else {
            Log.d("BackgroundRecipeClipper", "file doesn't exist");
        }

        return data;
    }

    /**
     * Return an instance of the recipe clipper.
     * 
     * @param appContext context
     * @param handler handler for posting web view work
     */
    public synchronized static BackgroundRecipeClipper getInstance(Context appContext, Handler handler) {
        // synchronized makes concurrent first calls share one instance; later calls ignore their
        // arguments.
        if (instance == null) {
            instance = new BackgroundRecipeClipper(appContext, handler);
        }

        return instance;
    }
}
