/*
 * Queues sync requests under mLock and launches a sync service for one batch of equal requests
 * whenever none is running. A launch moves the batch from mSyncRequests into mActiveSyncRequests,
 * registers its tokens with SyncProgressWatcher under a fresh key and starts the service.
 * SyncProgressWatcher later calls onSyncCompleted, which resets or raises the batch's fail count
 * and, on error, puts the batch back at the head of the queue. Retry times are stored per request
 * in SharedPreferences and fire through an AlarmManager broadcast.
 */
package com.evernote.client.sync.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evernote.codec.HexUtil;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.service.SyncService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Manages outstanding requests to sync a client. Only one sync service is started at a time;
 * queued requests equal to the one being launched are batched together with it.
 *
 * When a sync fails, a retry alarm is scheduled a number of minutes in the future, as given by
 * the {@link com.evernote.client.sync.api.RetryPolicy} in force.
 */
public class SyncManager {

    /**
     * Scales the minute count from RetryPolicy.nextDelay to a timestamp offset: a delay of 5 gives
     * now + 5 * 60000 = now + 300000 ms.
     */
    private static long retryIntervalMillis = 60 * 1000; // milliseconds per minute of retry delay

    /**
     * Written once by setInstance during initialize; getInstance throws IllegalStateException
     * until then, and a second setInstance throws as well.
     */
    private static SyncManager instance;

    /**
     * Guards the queue, the active batch and mSyncInProgress. Intrinsic locks are reentrant, so
     * nested synchronized calls such as queueRequest into processQueuedRequests into
     * scheduleSyncRetry do not block themselves.
     */
    private final Object mLock = new Object();

    private Context mContext;
    /**
     * Pending requests in arrival order; a batch that could not proceed or that failed is put back
     * at the front in its original order.
     */
    private final List mSyncRequests = new LinkedList(); // protected by mLock
    /**
     * The batch handed to the running sync. Its element 0 stands for the whole batch: only that
     * request's fail count and retry time are read or updated.
     */
    private final List mActiveSyncRequests = new ArrayList();
    /**
     * Fail counts keyed by request equality, so equal requests share one count. Entries are only
     * overwritten (set to 0 after a success) and live in memory; handleRetryIntent restores them
     * from alarm extras.
     */
    private final Map mSyncRequestFailCounts = new HashMap();

    /**
     * True from the moment a sync intent is sent until onSyncCompleted; while true,
     * processQueuedRequests returns at once and scheduleSyncRetry does nothing.
     */
    private boolean mSyncInProgress;
    /**
     * The retry timestamp last read or saved, where -1 means none yet.
     */
    private long mNextScheduledSync = -1;
    /**
     * May be null; then no shouldRetry check is made before a launch and scheduleSyncRetry never
     * sets an alarm.
     */
    private final RetryPolicy syncConfig;

    private MessageDigest digester;

    protected SyncManager(final Context context, final RetryPolicy policy) {
        this.mContext = context.getApplicationContext();
        this.syncConfig = policy;

        try {
            digester = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {
            // no message digest; long keys are truncated instead
        }
    }

    /**
     * Order matters: the watcher becomes both its own singleton and SyncService's state before the
     * manager is published. SyncProgressWatcher.setInstance throws if a watcher already exists,
     * including one created lazily by an earlier SyncProgressWatcher.getInstance call, so this
     * must run before anything touches the watcher.
     */
    public static void initialize(final SyncManager manager, final SyncProgressWatcher watcher) {
        SyncProgressWatcher.setInstance(watcher);
        SyncService.setSyncState(watcher);
        setInstance(manager);
        manager.refreshSyncConfig();
    }

    /**
     * @return the current singleton instance of the sync manager
     */
    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("initialize must be called first");
        }

        return instance;
    }

    private static synchronized void setInstance(final SyncManager syncManager) {
        if (instance != null) {
            throw new IllegalStateException(
                            "You can't set a SyncManager once one has already been used or set");
        }

        final String format = "setInstance to %s";
        final String message = String.format(format, syncManager);
        instance = syncManager;
    }

    private void queueRequest(final String sourceTag, final LoginInfo loginInfo,
                    final Class syncServiceClass) {
        validateArgs(loginInfo, syncServiceClass);

        synchronized (mLock) {
            final SyncRequest rawSyncRequest = new SyncRequest(sourceTag, loginInfo,
                            syncServiceClass, null);

            final String format = "sync queuing up request: %s";
            final String logString = String.format(format, rawSyncRequest);
            // The new request is appended and then used as the hint, so it and every queued
            // request equal to it form the next batch, unless a sync is already running.
            mSyncRequests.add(rawSyncRequest);
            processQueuedRequests(rawSyncRequest);
        }
    }

    /**
     * sourceTag is a String provided by clients to identify the originator of a sync request.
     */
    public final void requestSync(final String sourceTag, final LoginInfo loginInfo,
                    final Class syncServiceClass) {
        queueRequest(sourceTag, loginInfo, syncServiceClass);
    }

    private static void validateArgs(final LoginInfo loginInfo, final Class syncServiceClass) {
        if (loginInfo == null || loginInfo.getUsername() == null
                        || loginInfo.getServiceHost() == null) {
            final String message = "loginInfo and its username or serviceHost should not be null";
            throw new IllegalArgumentException(message);
        }

        if (syncServiceClass == null) {
            final String message = "syncServiceClass should not be null";
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @param hintRequest the request whose equal queued requests are batched into the next sync;
     *            when null, the head of the queue is used instead.
     */
    private void processQueuedRequests(final SyncRequest hintRequest) {
        synchronized (mLock) {
            // A running sync blocks any new launch; the queued requests stay put until a
            // completion calls back here with a null hint.
            if (mSyncInProgress) {
                return;
            }

            // Drops the previous batch; onSyncSucceeded reads its first element before calling
            // here.
            mActiveSyncRequests.clear();

            final Set syncTokens = new HashSet();
            collectMatchingRequests(mActiveSyncRequests, syncTokens, hintRequest);
            // With a hint, only queued requests equal to it are collected, so a retry hint that
            // matches nothing still queued ends here without a launch.
            if (mActiveSyncRequests.size() == 0) {
                final String format = "Found no sync requests like %s";
                final String logString = String.format(format, hintRequest);
                return;
            }

            final SyncRequest syncRequest = (SyncRequest) mActiveSyncRequests.get(0);
            if (syncConfig != null) {
                final LoginInfo requestLoginInfo = syncRequest.getLoginInfo();
                final Class klass = syncRequest.getSyncServiceClass();
                final Bundle extras = syncRequest.getExtras();
                // When the policy refuses, the batch goes back to the front of the queue, the
                // first request's fail count rises by one (0 becomes 1) and scheduleSyncRetry is
                // asked for an alarm; mSyncInProgress is still false and the queue is non-empty
                // here, which it requires.
                if (!syncConfig.shouldRetry()) {
                    final String format = "Rescheduling sync because it cannot proceed: %s";
                    final String logString = String.format(format, syncRequest);
                    Log.d("SyncManager", logString);

                    mSyncRequests.addAll(0, mActiveSyncRequests);
                    mActiveSyncRequests.clear();

                    final int failCount = getFailCount(syncRequest);
                    setFailCount(syncRequest, failCount + 1);

                    scheduleSyncRetry(syncRequest);
                    return;
                }

            }

            // A fresh key per launch; the same string goes to the service as the sync token extra
            // and maps to this batch's tokens in the watcher.
            final String syncKey = UUID.randomUUID().toString();

            final SyncProgressWatcher syncWatcher = SyncProgressWatcher.getInstance();
            syncWatcher.registerSyncSet(syncKey, syncTokens);

            final LoginInfo loginInfo = syncRequest.getLoginInfo();
            final String username = loginInfo.getUsername();
            final String serviceHost = loginInfo.getServiceHost();
            final Bundle extras = syncRequest.getExtras();
            final String normalizedServiceHost = normalizeServiceHost(serviceHost);
            final Intent intent = new Intent(mContext, syncRequest.getSyncServiceClass());
            intent.setAction("android.intent.action.SYNC");
            // The request's own extras go in first, so the fixed keys written after them replace
            // any extras with the same names.
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.putExtra("com.evernote.extra.sync_primary", true);
            intent.putExtra("com.evernote.extra.username", username);
            intent.putExtra("com.evernote.extra.service_host", normalizedServiceHost);
            intent.putExtra("com.evernote.extra.sync.token", syncKey);
            mContext.startService(intent);

            final String format = "processQueuedRequests launched a sync intent for %s on behalf of %d requests";
            final String message = String.format(format, syncRequest, mActiveSyncRequests.size());
            mSyncInProgress = true;
        }
    }

    private static String normalizeServiceHost(final String host) {
        return host;
    }

    /**
     * Without a hint, the head of the queue is removed and becomes both the first batch member and
     * the match key. With a hint, the hint itself is not added; only queued requests equal to it
     * are moved out. Matching uses equals, so duplicates all join the batch; null tokens are
     * skipped and the set drops repeated ones.
     */
    private void collectMatchingRequests(final List collectedRequests, final Set collectedTokens,
                    final SyncRequest hintRequest) {
        final SyncRequest firstSyncRequest;
        if (hintRequest != null) {
            firstSyncRequest = hintRequest;
        } else if (mSyncRequests.size() > 0) {
            firstSyncRequest = (SyncRequest) mSyncRequests.remove(0);
            collectedRequests.add(firstSyncRequest);
            if (firstSyncRequest.getToken() != null) {
                collectedTokens.add(firstSyncRequest.getToken());
            }
        } else {
            return;
        }

        final Iterator iterator = mSyncRequests.iterator();
        while (iterator.hasNext()) {
            final SyncRequest sr = (SyncRequest) iterator.next();
            if (sr.equals(firstSyncRequest)) {
                collectedRequests.add(sr);
                iterator.remove();
                if (sr.getToken() != null) {
                    collectedTokens.add(sr.getToken());
                }
            }
        }
    }

    /**
     * Called when a sync service finishes successfully or with an error.
     */
    public final void onSyncCompleted(final Throwable error) {
        if (error != null) {
            onSyncCompletedWithError(error);
        } else {
            onSyncSucceeded();
        }
    }

    /**
     * Precondition: a batch was launched, since element 0 of mActiveSyncRequests is read and an
     * empty list throws IndexOutOfBoundsException. The count reset comes before
     * processQueuedRequests, which clears that list.
     */
    private void onSyncSucceeded() {
        synchronized (mLock) {
            checkSyncConfig();
            final SyncRequest syncRequest = (SyncRequest) mActiveSyncRequests.get(0);
            setFailCount(syncRequest, 0);
            mSyncInProgress = false;
            processQueuedRequests((SyncRequest) null);
        }
    }

    private void onSyncCompletedWithError(final Throwable t) {
        synchronized (mLock) {
            final String format = "onSyncCompletedWithError invoked with %s";
            final String logMessage = String.format(format, t);

            // A completion with no launched batch only clears the flag; nothing is re-queued or
            // counted.
            if (!mSyncInProgress || mActiveSyncRequests.size() == 0) {
                mSyncInProgress = false;
                return;
            }

            mSyncInProgress = false;
            final SyncRequest syncRequest = (SyncRequest) mActiveSyncRequests.get(0);
            // Putting the batch back at index 0 keeps it ahead of requests that arrived during the
            // failed run.
            mSyncRequests.addAll(0, mActiveSyncRequests);
            mActiveSyncRequests.clear();

            final int previousCount = getFailCount(syncRequest);
            final int currentCount = previousCount + 1;
            setFailCount(syncRequest, currentCount);
            // Only errors of type org.apache.thrift.transport.TTransportException schedule an alarm. After other errors the batch waits
            // until a new request, a kick or a retry intent triggers processing.
            if (t instanceof org.apache.thrift.transport.TTransportException) {
                scheduleSyncRetry(syncRequest);
            }

            final String message = String.format("onSyncCompletedWithError Sync Fail Count is now %d", currentCount);
        }
    }

    /**
     * Handles a retry alarm: restores the fail count carried in the extras, if any, and processes
     * the queued requests matching the one described by the extras.
     */
    final void handleRetryIntent(final Bundle extras) {
        final int failCount = extras.getInt("com.evernote.client.sync.api.SyncManager.SyncFailCount",
                        -1);
        // The rebuilt request is only a match key: it is not queued itself, so the retry launches
        // only if equal requests are still waiting.
        final SyncRequest rawSyncRequest = SyncRequest.fromBundle(extras);
        if (failCount != -1) {
            setFailCount(rawSyncRequest, failCount);
        }
        processQueuedRequests(rawSyncRequest);
    }

    final void handleQueueIntent(final Bundle extras) {
        synchronized (mLock) {
            final SyncRequest rawSyncRequest = SyncRequest.fromBundle(extras);

            if (rawSyncRequest.getLoginInfo() != null) {
                mSyncRequests.add(rawSyncRequest);
                processQueuedRequests(rawSyncRequest);
            }
        }
    }

    private void scheduleSyncRetry(final SyncRequest syncRequest) {
        synchronized (mLock) {
            final String logString = String.format("scheduleSyncRetry invoked for %s", syncRequest);
            if (mSyncInProgress || mSyncRequests.size() == 0 || syncConfig == null) {
                final String format = "scheduleSyncRetry not doing anything because "
                                + "mSyncInProgress=%s, mSyncRequests.size=%d, and mSyncConfig=%s";
                final String message = String.format(format, mSyncInProgress, mSyncRequests.size(), syncConfig);
                return;
            }

            final long nextSync = getRetryTime(syncRequest);
            String retryMessage = "Next retry is scheduled for " + nextSync + " which is "
                            + (nextSync - System.currentTimeMillis()) + " millis from now";
            // A saved time still in the future blocks a new alarm, so repeated failures before it
            // do not push the retry later; a never-saved time reads as 0 and passes.
            if (nextSync > System.currentTimeMillis()) {
                return;
            }

            final int syncFailCount = getFailCount(syncRequest);
            long retryMinutes = syncConfig.nextDelay(syncFailCount);
            String message = "scheduleSyncRetry retryMinutes=" + retryMinutes + " for syncFailCount="
                            + syncFailCount;
            // A result of -1 from the policy stops retrying for this count; otherwise, for
            // example, 10 minutes gives now + 600000 ms.
            if (retryMinutes == -1) {
                return;
            }

            final long now = System.currentTimeMillis();
            final long retryTimestamp = now + retryMinutes * retryIntervalMillis;
            saveRetryTime(syncRequest, retryTimestamp);

            final AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(
                            Context.ALARM_SERVICE);
            final Intent intent = new Intent(mContext, SyncManagerBroadcastReceiver.class);
            // The request's description becomes the URI fragment, so alarms for different requests
            // differ under Intent.filterEquals, and FLAG_CANCEL_CURRENT with request code 0
            // replaces only the pending alarm with an equal description.
            intent.setData(Uri.fromParts("", "", syncRequest.describe()));
            intent.setAction("com.evernote.Food.RETRY_SYNC");
            intent.putExtras(syncRequest.toBundle());
            // Carries the count into handleRetryIntent, which writes it back into the in-memory
            // map.
            intent.putExtra("com.evernote.client.sync.api.SyncManager.SyncFailCount", syncFailCount);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);

            alarmManager.set(AlarmManager.RTC, retryTimestamp, pendingIntent);
        }
    }

    private int getFailCount(final SyncRequest syncRequest) {
        if (!mSyncRequestFailCounts.containsKey(syncRequest)) {
            return 0;
        }
        return (Integer) mSyncRequestFailCounts.get(syncRequest);
    }

    private void setFailCount(final SyncRequest syncRequest, final int count) {
        final String message = "Sync fail count for " + syncRequest + " set to " + count;
        Log.d("SyncManager", message);
        mSyncRequestFailCounts.put(syncRequest, count);
    }

    /**
     * Starts the batch at the head of the queue; does nothing while a sync is running or when the
     * queue is empty.
     */
    final void kickQueue() {
        processQueuedRequests((SyncRequest) null);
    }

    final void onSyncConfigChanged() {
        checkSyncConfig();
    }

    private void refreshSyncConfig() {
        checkSyncConfig();
    }

    /**
     * Returns 0 when nothing was saved for this request, which scheduleSyncRetry treats as already
     * past. The key goes through the same hashKey rule as in saveRetryTime, so both address the
     * same entry.
     */
    private long getRetryTime(final SyncRequest request) {
        // Read on every call: each request has a saved time of its own.
        final SharedPreferences prefs = mContext.getSharedPreferences("SyncManager",
                        Context.MODE_PRIVATE);
        final String key = "nextSyncRetryScheduledFor" + request.describe();
        final String hashKey = hashKey(key);
        mNextScheduledSync = prefs.getLong(hashKey, 0);
        return mNextScheduledSync;
    }

    private void saveRetryTime(final SyncRequest request, final long time) {
        mNextScheduledSync = time;
        final SharedPreferences prefs = mContext.getSharedPreferences("SyncManager",
                        Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        final String hashKey = hashKey("nextSyncRetryScheduledFor" + request.describe());
        editor.putLong(hashKey, time);
        editor.commit();
    }

    /**
     * Keys shorter than 80 characters are used as they are. From 80 on, the hex MD5 digest (32
     * characters) replaces the key; without a digester, keys longer than 80 are cut to their first
     * 80, and a key of exactly 80 stays unchanged.
     */
    private String hashKey(final String key) {
        String localKey = key;
        if (localKey.length() >= 80) {
            if (digester != null) {
                final byte[] bytes = localKey.getBytes();
                localKey = HexUtil.toHex(digester.digest(bytes));
            } else if (localKey.length() > 80) {
                localKey = localKey.substring(0, 80);
            }
        }
        return localKey;
    }

    private void checkSyncConfig() {
        if (this.syncConfig != null) {
            final RetryPolicy policy = this.syncConfig;

        }
    }
}
