/*
 * Keeps the meal list's floating header in step with scrolling. While a search is active the
 * header stays visible. Otherwise it shows the formatted date of the first visible meal, or hides
 * itself when there is no adapter or no meal at that position.
 */
package com.evernote.food;

import android.view.View;
import android.widget.AbsListView;

import com.evernote.food.dao.Meal;

final class MealListScrollListener implements AbsListView.OnScrollListener {

  final MealBrowserActivity activity;
  
  MealListScrollListener(MealBrowserActivity act) {
    super();
    this.activity = act;
  }
  
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // No implementation required
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    
    // During a search the header's text is left as it is and only its visibility is forced on.
    if (this.activity.searchActive) {
      this.activity.headerText.setVisibility(View.VISIBLE);
      
    } else if (this.activity.mealAdapter == null) {
      this.activity.headerText.setVisibility(View.GONE);
      
    } else if (this.activity.headerText != null) {
      // For example, with firstVisibleItem 3, the header shows the date of whatever meal the
      // adapter returns for position 3.
      Meal meal = this.activity.mealAdapter.getMeal(firstVisibleItem);
      if (meal != null) {
        this.activity.headerText.setText(meal.getFormattedDate());
        this.activity.headerText.setVisibility(View.VISIBLE);
      } else {
        this.activity.headerText.setVisibility(View.GONE);
      }
    }
  }

}
