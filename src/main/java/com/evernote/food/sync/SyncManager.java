/*
 * Singleton that listens to the current sync set and relays its events. Start, status-message and
 * finish events become SyncStatus objects for the status listeners, and item changes go to the
 * sync listeners. All other sync callbacks are received and dropped. It registers itself once,
 * when getInstance first builds it.
 */
package com.evernote.food.sync;

import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.api.SyncEventListener;
import com.evernote.client.sync.api.SyncListener;
import com.evernote.food.SettingsChangeListener;
import com.evernote.food.SyncStatus;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The drawer screens' view of the sync: status changes and changed items, taken from the FoodSyncTracker. */
public final class SyncManager implements SyncListener {
    private static SyncManager instance;
    /**
     * Copy-on-write lists let a listener add or remove itself during a callback without breaking
     * the loop, because the loop walks a snapshot.
     */
    private final List<SettingsChangeListener> statusListeners = new CopyOnWriteArrayList<SettingsChangeListener>();
    private final List<SyncEventListener> syncListeners = new CopyOnWriteArrayList<SyncEventListener>();

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
            // Registration happens only when the first instance is built, so repeated getInstance
            // calls never add a second listener.
            FoodSyncTracker.getCurrentSyncSet().addListener((SyncListener) instance);
        }
        return instance;
    }

    public void addStatusListener(SettingsChangeListener listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(SettingsChangeListener listener) {
        statusListeners.remove(listener);
    }

    public void addSyncListener(SyncEventListener listener) {
        syncListeners.add(listener);
    }

    public void removeSyncListener(SyncEventListener listener) {
        syncListeners.remove(listener);
    }

    private void status(boolean complete, String message) {
        // Each event builds one new status object, which every status listener receives in turn.
        SyncStatus status = new SyncStatus(complete, message);
        for (SettingsChangeListener l : statusListeners) l.onSyncStatus(status);
    }

    public void onStarted(LoginInfo info) {
        // A start is reported as incomplete, with no message.
        status(false, null);
    }

    public void onStatusMessage(LoginInfo info, String message) {
        status(false, message);
    }

    public void onFinished() {
        // Finish is the only event that reports complete.
        status(true, null);
    }

    public void onItemsChanged(Set items) {
        // The same changed-items set is passed to every sync listener.
        for (SyncEventListener l : syncListeners) l.onItemsChanged(items);
    }

    public void onErrorMessage(String message) {
    }

    public void onAbort() {
    }

    public void onAbortMessage(String message) {
    }

    public void onMessage(String message) {
    }

    public void onError(String message, Throwable error) {
    }

    public void onWarning(String message, Throwable error) {
    }

    public void onItemsFailed(Set items) {
    }

    public void onEnabledChanged(boolean enabled) {
    }

    public void onFlagChanged(boolean flag) {
    }

    public void onRetryChanged(boolean retrying, int count) {
    }

    public void onTokenChanged(String name, String value) {
    }

    public void onReset() {
    }
}
