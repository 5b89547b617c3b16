/*
 * IntentService that handles sync and cancel intents one at a time on its worker thread. For a
 * sync, performSync validates the intent extras and resolves LoginInfo through AccountManager2. It
 * then acquires HardwareForSync, runs the metadata sync through a SyncSession, optionally runs the
 * thumbnail step, and always releases the hardware. Static volatile fields share the statistics,
 * the syncing flag and count, the progress listener and the last seen update count across
 * instances and threads.
 */
package com.evernote.client.sync.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.edam.notestore.SyncChunkFilter;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.engine.SyncSession;
import com.evernote.client.sync.engine.SyncStatistics;

public class SyncService extends IntentService {

  private static final String TAG = "SyncService";
  /**
   * Set by a cancel intent and cleared at the start of every performSync.
   */
  private static volatile boolean cancelRequested = false;

  /**
   * Volatile so isSyncing and getSyncCount can be read from any thread without locking.
   */
  private static volatile boolean syncing = false;
  private static volatile int syncCount = 0;

  /**
   * Shared statistics for the current or last sync; getSyncState recreates it if it was set to
   * null.
   */
  private static volatile SyncStatistics syncState = new SyncStatistics();
  private static volatile ProgressListener listener;
  /**
   * Last server update count seen; updateLastUpdateCount compares against it to decide whether to
   * notify. It starts at 0.
   */
  private static volatile long lastUpdateCount;
  /**
   * Optional account source set by start(); when it is null, AccountManager2.getInstance() is used
   * instead.
   */
  private static volatile AccountManager2 accounts;

  /**
   * Either both filters are set or neither is, as the constructor enforces; when set, syncMetadata
   * uses the filtered startSync.
   */
  private SyncChunkFilter initFilter;

  private SyncChunkFilter incrFilter;

  private SyncSession syncer;

  protected SyncService(final String name, final SyncChunkFilter initFilter, final SyncChunkFilter incrFilter) {
    super(name);
    // Rejects exactly one filter being null; for example, a non-null initFilter with a null
    // incrFilter throws, while two nulls select the simple sync.
    if (initFilter == null && incrFilter != null || initFilter != null && incrFilter == null) {
      throw new IllegalArgumentException("Specify both init and incr sync chunk filter or neither");
    }

    logInfo("Evernote SyncService is being constructed");

    this.initFilter = initFilter;
    this.incrFilter = incrFilter;
  }

  public static synchronized void setSyncState(final SyncStatistics syncState) {
    SyncService.syncState = syncState;
  }

  /**
   * Lazily replaces a null value, so callers always receive a non-null statistics object.
   */
  public static synchronized SyncStatistics getSyncState() {
    if (SyncService.syncState == null) {
      SyncService.syncState = new SyncStatistics();
    }
    return SyncService.syncState;
  }

  public static synchronized void start(final AccountManager2 accountManager) {
    SyncService.accounts = accountManager;
  }

  public static synchronized void setListener(final ProgressListener listener) {
    SyncService.listener = listener;
  }

  private static void notifyProgress(final LoginInfo loginInfo, final long updateCount) {
    // The volatile field is copied to a local so that a concurrent setListener(null) between the
    // check and the call cannot cause a NullPointerException.
    final ProgressListener listener = SyncService.listener;
    if (listener != null) {
      listener.onProgress(loginInfo, updateCount);
    }
  }

  /**
   * Notifies only on change; for example, with a stored value of 40, a count of 42 notifies with
   * 42 and stores it, and a second call still reading 42 does not notify.
   */
  private static long updateLastUpdateCount(final LoginInfo loginInfo, final SessionNoteStore noteStore) {
    final long updateCount = noteStore.getSyncState().getUpdateCount();
    if (updateCount != SyncService.lastUpdateCount) {
      notifyProgress(loginInfo, updateCount);
    }
    SyncService.lastUpdateCount = updateCount;
    return updateCount;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Each service instance owns its own SyncSession, created here before any intent is handled.
    syncer = new SyncSession();
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    logInfo("Intent received for SyncService");
    if (intent == null) {
      Log.w(TAG, "onHandleIntent for null intent");
    } else {
      final String action = intent.getAction();
      if ("android.intent.action.SYNC".equals(action)) {
        performSync(intent);
      } else if ("com.evernote.action.CANCEL_SYNC".equals(action)) {
        // Sets both the local flag and SyncSession's cancellation flag; performSync clears both
        // when the next sync starts.
        cancelRequested = true;
        SyncSession.setCancelled(true);
        logDebug("Cancelling Evernote sync");
      } else {
        Log.w(TAG, "Unknown action for SyncService: " + action + ", intent: " + intent);
      }
    }
  }

  public static boolean isSyncing() {
    return syncing;
  }

  public static int getSyncCount() {
    return syncCount;
  }

  /**
   * The outer finally clears syncing on every path, including the early validation returns and any
   * thrown error.
   */
  private void performSync(final Intent intent) {
    try {
      logInfo("SyncService asked to perform a sync operation");

      // Resets the cancellation flags and bumps the count under the instance lock; the count rises
      // even if the sync aborts during validation below.
      synchronized (SyncService.this) {
        cancelRequested = false;
        SyncSession.setCancelled(false);
        syncing = true;
        syncCount++;
      }

      final SyncStatistics stats = getSyncState();
      // onStart runs before validation, so every early return records its start error against a
      // started statistics object.
      stats.onStart();

      // Defaults: no forced full sync, primary sync on, thumbnails off.
      final boolean forceFullSync = intent.getBooleanExtra("com.evernote.extra.force_full", false);
      final boolean doMeta = intent.getBooleanExtra("com.evernote.extra.sync_primary", true);
      final boolean doThumbs = intent.getBooleanExtra("com.evernote.extra.sync_thumbnails", false);
      final String username = intent.getStringExtra("com.evernote.extra.username");
      stats.setSyncKey(intent.getStringExtra("com.evernote.extra.sync.token"));
      if (TextUtils.isEmpty(username)) {
        stats.onStartError(null, new Exception("No username in intent to start sync service, aborting"));
        Log.w(TAG, "No username in intent to start sync service, aborting");
        return;
      }
      final String serviceHost = intent.getStringExtra("com.evernote.extra.service_host");
      if (TextUtils.isEmpty(serviceHost)) {
        stats.onStartError(null, new Exception("No serviceHost in intent to start sync service, aborting"));
        Log.w(TAG, "No serviceHost in intent to start sync service, aborting");
        return;
      }
      logFormatted("Intent received for sync: force-full(%b), sync-primary(%b), " +
          "sync-thumbnails(%b), username(%s), serviceHost(%s)",
          forceFullSync, doMeta, doThumbs, username, serviceHost);

      // With both parts disabled there is nothing to run, so the sync is recorded as a start error
      // without touching the hardware.
      if (!doMeta && !doThumbs) {
        stats.onStartError(null, new Exception("nothing to do"));
        logDebug("Evernote SyncService Intent received for sync, but nothing to do");
        return;
      }

      LoginInfo loginInfo = null;

      try {
        final AccountInfo accountInfo = (accounts != null ? accounts : AccountManager2
            .getInstance()).getAccountInfo(username, serviceHost);
        loginInfo = accountInfo == null ? null : accountInfo.getLoginInfo();
      } catch (final Throwable error) {
        Log.e(TAG, String.format("Failed login-info query w/" +
            "user(%s),host(%s) on %s", username, serviceHost, error.getClass().getName()), error);
        stats.onStartError(null, error);
        return;
      }

      if (loginInfo == null) {
        final String message = String.format("Unable to find login record for user(%s),host(%s)", username, serviceHost);
        logInfo(message);
        stats.onStartError(loginInfo, new Exception(message));
        return;
      }

      logInfo("Acquiring hardware for sync");

      SyncService.this.getApplicationContext();
      // Acquired only after validation succeeds, and balanced by the release in the finally below,
      // so the reference count stays correct even when a sync step throws.
      HardwareForSync.acquireHardware(TAG);

      logInfo("DONE Acquiring hardware for sync");

      try {
        if (doMeta) {
          logInfo("Performing primary sync");
          runSync(stats, loginInfo, forceFullSync);
          logInfo("DONE Performing primary sync");
        }

        if (doThumbs) {
          logInfo("Performing thumbnail sync");
          syncThumbnails();
          logInfo("DONE Performing thumbnail sync");
        }
      } catch (final Throwable error) {
        Log.e(TAG, "Failed sync on exception", error);
      } finally {
        logInfo("Releasing hardware for sync");
        HardwareForSync.releaseHardware(TAG);
      }
    } finally {
      syncing = false;
    }
  }

  private boolean runSync(final SyncStatistics stats, final LoginInfo loginInfo, final boolean force) {
    return syncMetadata(stats, loginInfo, force);
  }

  /**
   * Opens the account's note store and records its update count. It runs the filtered or simple
   * sync, records the count again, and always disconnects the store.
   */
  private boolean syncMetadata(final SyncStatistics stats, final LoginInfo loginInfo, final boolean force) {
    boolean onFinishCalled = false;
    SessionNoteStore noteStoreClient = null;
    try {
      noteStoreClient = SessionManager.getInstance().getSession(loginInfo).getNoteStore();

      updateLastUpdateCount(loginInfo, noteStoreClient);

      // failures from here on are not reported as start errors
      onFinishCalled = true;

      // A non-null initFilter implies a non-null incrFilter, as the constructor guarantees.
      if (this.initFilter != null) {
        this.syncer.startSync(stats, loginInfo, this.initFilter, this.incrFilter, force, noteStoreClient);
      } else {
        this.syncer.startSimpleSync(stats, loginInfo, force, noteStoreClient);
      }
      // Notifies the listener if the sync moved the server update count.
      updateLastUpdateCount(loginInfo, noteStoreClient);
      return true;
    } catch (final Throwable error) {
      Log.e(TAG, "Sync of meta data failed", error);
      // Only failures while getting the session or note store, or during the first update-count
      // read, reach here with the flag still false, and those are recorded as start errors.
      if (!onFinishCalled) {
        stats.onStartError(loginInfo, error);
      }
      return false;
    } finally {
      // The store may be null if obtaining it failed, so it is disconnected only when it was
      // obtained.
      if (noteStoreClient != null) {
        noteStoreClient.disconnect();
      }
    }
  }

  private static boolean syncThumbnails() {
    Log.e(TAG, "syncThumbnails not yet implemented");
    return false;
  }

  private static void logFormatted(final String template, final Object... values) {
    // Checks loggability before formatting, so no string is built when INFO is disabled; logInfo
    // and logDebug log unconditionally.
    if (Log.isLoggable(TAG, Log.INFO)) {
      Log.i(TAG, String.format(template, values));
    }
  }

  private static void logInfo(final String message) {
    Log.i(TAG, message);
  }

  private static void logDebug(final String message) {
    Log.d(TAG, message);
  }
}
