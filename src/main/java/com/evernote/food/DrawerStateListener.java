/*
 * Looks up the MenuDrawerFragment by id on every state change and does nothing when it is absent.
 */
package com.evernote.food;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.r;

/** The menu drawer's image reel runs only while a drawer is open. */
final class DrawerStateListener implements SlidingMenu.OnStateChangeListener {
    final SlidingMainActivity activity;

    DrawerStateListener(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void onStateChanged(r state) {
        MenuDrawerFragment drawer = (MenuDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_drawer_fragment);
        if (drawer != null) {
            // Only DRAWER_OPENED resumes the reel; every other r value pauses it.
            if (state == r.DRAWER_OPENED) {
                drawer.resumeImageReel();
            } else {
                drawer.pauseImageReel();
            }
        }
    }
}
