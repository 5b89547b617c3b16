/*
 * Changes the action bar title, may deactivate the main fragment, then rebuilds the menu.
 */
package com.evernote.food;

import com.slidingmenu.lib.SlidingMenu;

/** A drawer opened: the action bar shows the drawer's title and the screen's menu is rebuilt without the fragment's items. */
final class DrawerOpenListener implements SlidingMenu.OnOpenListener {
    final SlidingMainActivity activity;

    DrawerOpenListener(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void onOpen() {
        // Uses recentlyViewedTitle when slidingMenu.j() returns true and appTitle otherwise.
        FoodActivity.setActionBarTitle(activity.getSupportActionBar(), activity.slidingMenu.j() ? activity.recentlyViewedTitle : activity.appTitle);
        // In the landscape layout the main fragment stays active while a drawer is open.
        if (!activity.isLandscapeLayout() && activity.currentFragment != null) {
            activity.currentFragment.setActive(false);
        }
        activity.invalidateOptionsMenu();
    }
}
