/*
 * Runs one user-info refresh for an EvernoteSession off the caller's thread, logging any failure,
 * then lets getUserInfo start another.
 */
package com.evernote.client.session;

final class BackgroundRefresher implements Runnable {
    final EvernoteSession session;

    BackgroundRefresher(EvernoteSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        try {
            this.session.refreshUserInfo();
        } catch (Exception e) {
            System.out.println("backgroundUserRefresh: " + e.toString());
        }

        // The flag is cleared even after a failure; otherwise no background refresh would start
        // again.
        synchronized (this.session.refreshLock) {
            this.session.refreshing = false;
        }
    }
}
