/*
 * Both methods find the search item in the activity's optionsMenu. close collapses an expanded
 * item so that SearchExpandListener calls hideSearch, and calls hideSearch itself otherwise;
 * reopen does nothing before the menu exists or while the item is hidden.
 */
package com.evernote.food;

import com.actionbarsherlock.view.MenuItem;

/** Closes the search box: collapses the search item (its listener hides the search), or hides it directly. */
final class SearchCloser {
    static void close(SlidingMainActivity activity) {
        MenuItem item = activity.optionsMenu != null ? activity.optionsMenu.findItem(R.id.menu_search) : null;
        if (item != null && item.isActionViewExpanded()) {
            item.collapseActionView();
        } else {
            activity.hideSearch();
        }
    }

    static void reopen(SlidingMainActivity activity) {
        MenuItem item = activity.optionsMenu != null ? activity.optionsMenu.findItem(R.id.menu_search) : null;
        if (item != null && item.isVisible()) {
            item.expandActionView();
        }
    }
}
