/*
 * Listens for the result of a meal save started through a MealLoadTask's activity. On either
 * outcome it first removes itself from the activity's current MealSaver. On success it sets the
 * activity's exit result. On failure it logs the meal id and posts a failure toast to the
 * activity's handler.
 */
package com.evernote.food;

import android.util.Log;

import com.evernote.food.dao.Meal;
import com.evernote.ui.food.MealSaver;
import com.evernote.ui.food.SaveListener;

/**
   * Listens for the result of saving a meal.
   */
  final class SaveMealCallback implements SaveListener {

    /**
     * Despite its name this is the MealLoadTask; its activity field holds the MealActivity used by
     * the callbacks.
     */
    final MealLoadTask activity;
    /**
     * Constructor.
     * 
     * @param act the task whose activity is notified
     */
    SaveMealCallback(MealLoadTask act) {
      super();
      
      this.activity = act;
    }
    
    @Override
    public final void onSaved() {
      // The listener is removed before acting, so a later notification from the same saver does
      // not reach it.
      unregisterCallback();
      this.activity.activity.setExitResult();
    }
    
    @Override
    public final void onSaveFailed(Meal meal, Exception ex) {
      Log.e("MealActivity", "ERROR SAVING MEAL id=" + meal.getMealId(), ex);
      unregisterCallback();
      // The toast is posted to the activity's handler, so it is shown on the handler's thread, not
      // the one reporting the failure.
      this.activity.activity.handler.post(new SaveFailedToast(this));
    }
    
    /**
     * Does nothing when the activity has no saver task.
     */
    private void unregisterCallback() {
      MealSaver saver = this.activity.activity.mealSaverTask;
      if (saver != null) {
        saver.removeListener(this);
      }
    }
  }
