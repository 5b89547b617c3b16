/*
 * Binds one meal id to a MealBrowserActivity, so deleteNote can later run for exactly that meal,
 * whenever the runnable is invoked.
 */
package com.evernote.food;

final class DeleteMealRunnable implements Runnable {

  final MealBrowserActivity activity;
  final long mealId;
  
  DeleteMealRunnable(MealBrowserActivity act, long id) {
    super();
    this.activity = act;
    this.mealId = id;
  }
  
  @Override
  public void run() {
    // The meal id captured at construction is passed to deleteNote() (the delete confirm's runnable).
    this.activity.deleteNote(this.mealId);
  }

}
