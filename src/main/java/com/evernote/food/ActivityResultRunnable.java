/*
 * Holds one activity result (request code, result code and returned intent) so that
 * MealActivity.handleActivityResult can receive it later, when run is called, instead of at the
 * moment the result arrives.
 */
package com.evernote.food;

import android.content.Intent;

final class ActivityResultRunnable implements Runnable {
    final MealActivity activity;
    final int requestCode;
    final int resultCode;
    final Intent data;
    
    ActivityResultRunnable(MealActivity activity2, int requestCode2, int resultCode2, Intent data2) {
        this.activity = activity2;
        this.requestCode = requestCode2;
        this.resultCode = resultCode2;
        this.data = data2;
    }
    
    @Override
    public final void run() {
        this.activity.handleActivityResult(this.requestCode, this.resultCode, this.data);
    }
}
