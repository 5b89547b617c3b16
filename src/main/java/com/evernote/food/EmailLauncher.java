/*
 * Opens EmailActivity for the current meal's note and passes the note id as "ExtraNoteID".
 */
package com.evernote.food;

import android.content.Intent;

import com.evernote.ui.EmailActivity;

final class EmailLauncher implements Runnable {
    final MealActivity activity;
    
    EmailLauncher(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void run() {
        // The activity's mealSaver reference is cleared before leaving the screen. EmailActivity
        // is started without asking for a result.
        this.activity.mealSaver = null;
        Intent intent = new Intent();
        intent.setClass(this.activity, EmailActivity.class);
        intent.putExtra("ExtraNoteID", this.activity.meal.getNoteId());
        this.activity.startActivity(intent);
    }
}
