/*
 * expandingSearch is read when the item expands and passed on to showSearch; both callbacks return
 * true, letting the item expand or collapse as asked.
 */
package com.evernote.food;

import com.actionbarsherlock.view.MenuItem;

/** The search item opens and closes the search box. */
final class SearchExpandListener implements MenuItem.OnActionExpandListener {
    final SlidingMainActivity activity;

    SearchExpandListener(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public boolean onMenuItemActionExpand(MenuItem item) {
        activity.showSearch(item, activity.expandingSearch);
        return true;
    }

    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.hideSearch();
        return true;
    }
}
