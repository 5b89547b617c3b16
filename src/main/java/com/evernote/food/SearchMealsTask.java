/*
 * Filters the meal browser's loaded meals with a search string in the background and shows the
 * matches in ungrouped form. It does nothing when there is no meal store, no loaded meals, a
 * released activity, or a null result.
 */
package com.evernote.food;

import android.os.AsyncTask;

import com.evernote.food.dao.Meal;
import com.evernote.ui.food.SearchHelper;

import java.util.List;

final class SearchMealsTask extends AsyncTask<String, Object, List<Meal>> {

  final MealBrowserActivity activity;
  
  SearchMealsTask(MealBrowserActivity act) {
    super();
    this.activity = act;
  }
  
  @Override
  protected List<Meal> doInBackground(String[] params) {
    return searchMeals(params);
  }
  
  @Override
  protected void onPostExecute(List<Meal> result) {
    showSearchResults(result);
  }
  
  private List<Meal> searchMeals(String... params) {
    List<Meal> result = null;
    
    // Both the store and the loaded meals are needed. The filter is the first argument passed to
    // execute.
    if (this.activity.mealStore != null && this.activity.meals != null) {
      String filter = params[0];
      result = SearchHelper.search(this.activity.mealStore, this.activity.meals, filter);
    }
    
    return result;
  }
  
  private void showSearchResults(List<Meal> result) {
    if (!this.activity.isReleased() && result != null) {
      if (this.activity.mealAdapter != null) {
        // Matches are shown ungrouped, unlike the grouped list set by RefreshMealsTask.
        this.activity.mealAdapter.setGrouped(false);
        this.activity.mealAdapter.setMeals(result);
      } else {
        this.activity.showMeals(result);
      }
    }
  }

}
