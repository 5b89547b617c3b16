/*
 * Reloads the recent meals list for the meal browser in the background, then shows it on the UI
 * thread. Before it starts, it may show a progress indicator and it signals that a refresh is
 * starting. In the background it lists recent meals and loads each meal's photos. Afterwards it
 * hands the list to the search when one is active, or else shows it grouped. It records sticky
 * preference flags once any meal has a photo or several photos. In every path after the task
 * finishes it clears the activity's refreshing flag under refreshLock.
 */
package com.evernote.food;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.evernote.food.dao.Meal;
import com.evernote.util.SyncUtils;

import java.util.List;

final class RefreshMealsTask extends AsyncTask<Object, Object, List<Meal>> {

  final MealBrowserActivity activity;
  
  RefreshMealsTask(MealBrowserActivity act) {
    super();
    this.activity = act;
  }
    
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
        
    // Progress is shown only on the first run, and only when the user was not just created.
    if (MealBrowserActivity.firstRun && !this.activity.newUserCreated) {
      this.activity.showProgress();
    }
        
    // Called in onPreExecute, so the refresh is marked as started on the UI thread before the
    // background work begins.
    MealBrowserActivity.onRefreshStarting();
  }
    

  @Override
  protected List<Meal> doInBackground(Object[] params) {
    // A null return means the activity was released, there was no meal store, or the query threw.
    return queryMeals();
  }

  /**
   * Display the given list of meals.
   */
  @Override
  protected void onPostExecute(List<Meal> result) {
    displayMeals(result);
  }

  private List<Meal> queryMeals() {
    List<Meal> result = null;
    
    if (this.activity.isReleased()) {
      Log.d("MealBrowserActivity", "RefreshMealsTask.doInBackground exit detected ... returning");
    } else {
      try {
        if (this.activity.getMealStore() == null) {
          Log.d("MealBrowserActivity", "RefreshMealsTask.doInBackground no food DAO ... returning");
        } else {
          // The list comes from the recent-meals query of the store's tag DAO.
          result = this.activity.getMealStore().getTagDao2().listRecentMeals();
          // getPhotos is called on every meal here, on the background thread, so that work is done
          // before displayMeals reads photo counts on the UI thread.
          if (result != null && !this.activity.isReleased()) {
            for (Meal meal : result) {
              meal.getPhotos();
            }
          }
        }
      } catch (Exception ex) {
        Log.e("MealBrowserActivity", "RefreshMealsTask.Error refreshing meals ", ex);
      }
    }
    
    return result;
  }
  
  private void displayMeals(List<Meal> result) {
    boolean withPhoto = false;
    boolean withMultiPhotos = false;
    
    try {
      // An early return still runs the finally block, so refreshing is cleared even when nothing
      // is shown.
      if (this.activity.isReleased() || isCancelled() || this.activity.mealStore == null) {
        return;
      }

      this.activity.meals = result;
      // During a search the new list is stored and the search is rerun against it, and the grouped
      // list is not shown. Progress is not hidden on this path.
      if (this.activity.searchActive) {
        if (this.activity.mealAdapter != null) {
          this.activity.repeatSearch();
        }
        
        return;
      }
        
      this.activity.hideProgress();
      
      // An existing adapter is refilled in grouped mode; search results use ungrouped mode.
      if (this.activity.mealAdapter != null) {
        this.activity.mealAdapter.setGrouped(true);
        this.activity.mealAdapter.setMeals(result);
      } else {
        this.activity.headerText.setVisibility(View.VISIBLE);
        this.activity.listView.setEmptyView(this.activity.findViewById(R.id.empty_view));
        this.activity.showMeals(result);
        
        // A sync with default settings starts only on this first display, when no adapter existed
        // yet.
        SyncUtils.syncWithDefaults(this.activity);
      }
        
      // Remember whether any meal has one photo, or more than one
      SharedPreferences prefs = AppPrefs.getPreferences(this.activity);
      // The flags only ever go from false to true. Once stored as true, the meals are not scanned
      // again.
      withPhoto = prefs.getBoolean("MealWithPhoto", false);
      if (!withPhoto && result != null) {
        for (Meal meal : result) {
          if (meal.getPhotos().size() > 0) {
            withPhoto = true;
            break;
          }
        }
        if (withPhoto) {
          prefs.edit().putBoolean("MealWithPhoto", true).commit();
        }
      }
      
      // The multi-photo flag is checked only after some meal has had a photo. For example, photo
      // counts [0, 2] set both flags, while [0, 1] sets only MealWithPhoto.
      if (withPhoto) {
        withMultiPhotos = prefs.getBoolean("MealWithMultiPhoto", false);
        if (!withMultiPhotos && result != null) {
          for (Meal meal : result) {
            if (meal.getPhotos().size() > 1) {
              withMultiPhotos = true;
              break;
            }
          }
          if (withMultiPhotos) {
            prefs.edit().putBoolean("MealWithMultiPhoto", true).commit();
          }
        }
      }
      
      // The search item is shown only while the adapter has at least one row.
      if (this.activity.optionsMenu != null) {
        this.activity.optionsMenu.findItem(R.id.menu_search).setVisible(this.activity.mealAdapter.getCount() > 0);
      }
      
    } finally {
      // The flag is cleared and listeners are notified inside the lock, so anything waiting on
      // refreshLock sees both changes together.
      synchronized (this.activity.refreshLock) {
        this.activity.refreshing = false;
        this.activity.notifyDataChanged();
      }
    }
  }
}
