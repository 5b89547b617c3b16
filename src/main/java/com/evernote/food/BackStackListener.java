/*
 * Runs after every back stack change and decides which fragment is active and what the action bar
 * shows. The activity's flags and the main fragment are updated before the menu is rebuilt.
 */
package com.evernote.food;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evernote.ui.ActionBarHelper;

/** A view fragment came or went: the top one (or the main fragment) becomes active and the menu is rebuilt. */
final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    final SlidingMainActivity activity;
    final FragmentManager manager;

    BackStackListener(SlidingMainActivity activity, FragmentManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    public void onBackStackChanged() {
        // Cleared on every change, whichever branch follows.
        activity.addingViewFragment = false;
        ActionBarHelper top = activity.getTopViewFragment();
        if (top != null) {
            top.setActive(true);
            top.setHasOptionsMenu(true);
            activity.showViewFragmentType(top);
        } else if (manager.getBackStackEntryCount() == 0) {
            activity.findViewById(R.id.view_fragment_container).setVisibility(View.GONE);
            activity.viewFragmentShown = false;
            if (activity.currentFragment != null) {
                activity.currentFragment.setActive(true);
            }
            activity.updateTitle();
        }
        // Reached in every case, so the menu always reflects the new state.
        activity.invalidateOptionsMenu();
    }
}
