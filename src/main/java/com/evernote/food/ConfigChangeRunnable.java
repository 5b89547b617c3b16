/*
 * Enables the drawer first, so the menu that is invalidated next is rebuilt with the drawer
 * already enabled.
 */
package com.evernote.food;

/** After a rotation on a tablet: the menu follows the new drawer layout. */
final class ConfigChangeRunnable implements Runnable {
    final SlidingMainActivity activity;

    ConfigChangeRunnable(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.setDrawerEnabled(true);
        activity.invalidateOptionsMenu();
    }
}
