/*
 * Loads the meal in the background from the first Bundle argument, then finishes setup on the main
 * thread. Setup creates the activity's MealSaver with a SaveMealCallback listener and runs the
 * actions queued during loading. The queue is guarded by a lock. finishLoad takes the list and
 * sets it to null, and after that queueAction refuses new actions.
 */
package com.evernote.food;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.evernote.ui.food.MealSaver;

import java.util.ArrayList;
import java.util.List;

final class MealLoadTask extends AsyncTask {
    final MealActivity activity;
    private final Object lock = new Object();
    private List pendingActions = new ArrayList();
    
    MealLoadTask(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final Object doInBackground(Object[] args) {
        return loadMeal((Bundle) args[0]);
    }
    
    @Override
    public final void onPostExecute(Object result) {
        finishLoad((Boolean) result);
    }
    
    /**
     * Returns true if the action will run when loading finishes. False means the queue was already
     * drained, so this task will never run the action.
     */
    public final boolean queueAction(Runnable action) {
        synchronized (this.lock) {
            if (this.pendingActions != null) {
                this.pendingActions.add(action);
                return true;
            }
            return false;
        }
    }
    
    private Boolean loadMeal(Bundle... inputBundles) {
        Log.d("MealActivity", "doInBackground()");
        // A cleanup before the background work starts skips initializeMeal and returns null.
        if (this.activity.cleanedUp) {
            return null;
        }
        return this.activity.initializeMeal(inputBundles[0]);
    }
    
    private void finishLoad(Boolean mealLoaded) {
        if (!this.activity.cleanedUp && !this.isCancelled()) {
            this.activity.mealSaverTask = new MealSaver(this.activity.noteDao, this.activity.meal);
            this.activity.mealSaverTask.addListener(new SaveMealCallback(this));
            List localActions;
            // Swapping the list out under the lock means a concurrent queueAction either lands in
            // the list before the swap or gets false. Each accepted action runs at most once.
            synchronized (this.lock) {
                localActions = this.pendingActions;
                this.pendingActions = null;
            }
            // Queued actions (PopulateMealRunnable among them) are dropped when loading failed.
            if (mealLoaded) {
                for (Runnable localAction : (List<Runnable>) localActions) {
                    localAction.run();
                }
            }
        }
    }
}
