/*
 * Handles taps on the search action image, whose drawable SearchTextWatcher switches. When it
 * shows the cancel icon, the search item collapses. When it shows the search icon, the search box
 * text is searched.
 */
package com.evernote.food;

import android.view.View;
import android.widget.ImageView;

/**
   * Handles clicks on the search button.
   */
  final class SearchButtonClickListener implements View.OnClickListener {

    final MealBrowserActivity activity;
    
    /**
     * Constructor
     * 
     * @param activity the activity to use
     */
    SearchButtonClickListener(MealBrowserActivity activity) {
      super();
      this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
      ImageView button = (ImageView) v;
      
      // The drawable is compared by reference with the activity's cancelIcon. SearchTextWatcher
      // sets it when the box is empty, so a tap on an empty box collapses the search.
      if (button.getDrawable() == this.activity.cancelIcon) {
        if (this.activity.optionsMenu != null) {
          this.activity.optionsMenu.findItem(R.id.menu_search).collapseActionView();
        }
      } else {
        // Any other drawable means there is text, so the current box contents become the query.
        String query = this.activity.searchBox.getText().toString();
        this.activity.search(query);
      }
    }

  }
