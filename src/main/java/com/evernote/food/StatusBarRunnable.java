/*
 * Applies one SyncStatus to the drawer's status bar; the status is fixed at construction, so each
 * update needs a new runnable.
 */
package com.evernote.food;

/** Shows a sync status in the drawer's status bar. */
final class StatusBarRunnable implements Runnable {
    final MenuDrawerFragment fragment;
    final SyncStatus status;

    StatusBarRunnable(MenuDrawerFragment fragment, SyncStatus status) {
        this.fragment = fragment;
        this.status = status;
    }

    public void run() {
        if (fragment.statusBar != null) {
            // Syncing is shown exactly while the status is not complete.
            fragment.statusBar.setSyncing(!status.isComplete());
            // A null message keeps the text the bar already shows.
            if (status.getMessage() != null) {
                fragment.statusBar.setSyncText(status.getMessage());
            }
        }
    }
}
