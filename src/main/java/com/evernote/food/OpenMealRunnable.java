package com.evernote.food;

final class OpenMealRunnable implements Runnable {

  final MealBrowserActivity activity;
  final long mealId;
  
  OpenMealRunnable(MealBrowserActivity act, long id) {
    super();
    this.activity = act;
    this.mealId = id;
  }
  
  @Override
  public void run() {
    // The meal id captured at construction is passed to openNote().
    this.activity.openNote(this.mealId);
  }

}
