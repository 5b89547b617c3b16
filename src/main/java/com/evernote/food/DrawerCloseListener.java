/*
 * Puts the stored title back on the action bar and rebuilds the menu.
 */
package com.evernote.food;

import com.slidingmenu.lib.SlidingMenu;

/** The drawers closed: the screen's title and menu come back. */
final class DrawerCloseListener implements SlidingMenu.OnCloseListener {
    final SlidingMainActivity activity;

    DrawerCloseListener(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void onClose() {
        FoodActivity.setActionBarTitle(activity.getSupportActionBar(), activity.title);
        // The main fragment is reactivated only when no view fragment is on top; otherwise the
        // view fragment stays the active one.
        if (activity.currentFragment != null && activity.getTopViewFragment() == null) {
            activity.currentFragment.setActive(true);
        }
        activity.invalidateOptionsMenu();
    }
}
