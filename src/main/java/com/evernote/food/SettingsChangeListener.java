/*
 * Implementers receive the new SyncStatus as the only argument.
 */
package com.evernote.food;

/** Told of each change of the sync status. */
public interface SettingsChangeListener {
    void onSyncStatus(SyncStatus status);
}
