package com.evernote.food;

import android.view.MotionEvent;
import android.view.View;

/**
   * Handles touch actions in the search text field.
   */
  final class SearchFieldTouchListener implements View.OnTouchListener {

    final MealBrowserActivity activity;
    
    /**
     * Constructor.
     * 
     * @param activity the activity to use
     */
    SearchFieldTouchListener(MealBrowserActivity activity) {
      super();
      this.activity = activity;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // The keyboard is requested 300 ms after the press.
        this.activity.handler.postDelayed(new ShowKeyboardRunnable(this), 300);
      }
      this.activity.searchBox.onTouchEvent(event);
      // Every event is forwarded to searchBox and reported as consumed.
      return true;
    }
  }
