/*
 * Connects the search menu item's expand and collapse to the meal browser. Expanding prepares the
 * search view and collapsing resets the search. Both return true so the item carries out the
 * change.
 */
package com.evernote.food;

import com.actionbarsherlock.view.MenuItem;

final class SearchActionExpandListener implements MenuItem.OnActionExpandListener {

  final MealBrowserActivity activity;
  
  SearchActionExpandListener(MealBrowserActivity act) {
    super();
    this.activity = act;
  }
  
  @Override
  public boolean onMenuItemActionExpand(MenuItem item) {
    this.activity.prepareSearchView(item);
    // Returning true lets the item go ahead and expand.
    return true;
  }
  
  
  @Override
  public boolean onMenuItemActionCollapse(MenuItem item) {
    this.activity.resetSearch();
    // Returning true lets the collapse go ahead after the search is reset.
    return true;
  }

}
