package com.evernote.food;

/**
 * Runnable for executing the save and sync tasks
 *
 */
final class SyncRunnable implements Runnable {
    final SyncAndRun syncAndRun;

    SyncRunnable(SyncAndRun syncAndRun) {
        this.syncAndRun = syncAndRun;
    }

    @Override
    public final void run() {
        // Runs on the worker thread started by runIfSynced.
        syncAndRun.saveAndSync();
    }
}
