/*
 * Validates the meal title as the user types and stores it only when it is valid. Each change
 * first hides the error popup. A changed title is sanitized and checked against a 255-character
 * limit and a character pattern. It is then either saved with the meal, or left unsaved while the
 * matching error shows.
 */
package com.evernote.food;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import java.util.regex.Pattern;

final class TitleTextWatcher implements TextWatcher {
    final MealActivity activity;
    
    TitleTextWatcher(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
    
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public final void afterTextChanged(Editable s) {
        this.activity.titleErrorPopup.setVisibility(View.GONE);
        String newTitle = s.toString();
        // check to see if the new note title is different than what we've saved previously
        if (!this.activity.meal.isSetTitle() || !this.activity.meal.getTitle().equals(newTitle)) {
            String title = MealActivity.sanitizeText(newTitle);
            // When the title is too long, the error popup shows and is filled in at once, the
            // title is not stored, and after 200 ms TitleScrollRunnable scrolls the title and
            // popup into view.
            if (title.length() > 255) {
                String string = this.activity.getString(R.string.meal_title_too_long);
                this.activity.handler.postDelayed(new TitleScrollRunnable(this),
                        200L);
                this.activity.titleErrorPopup.setVisibility(View.VISIBLE);
                this.activity.titleErrorPopup.setText(String.format(string,
                        Integer.valueOf(255)));
            } else if (!TextUtils.isEmpty(title)
                    && !Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$").matcher(title)
                            .matches()) {
                this.activity.titleErrorPopup.setVisibility(View.VISIBLE);
                this.activity.titleErrorPopup.setText(R.string.meal_title_invalid_character);
            } else {
                // Only a valid title reaches the meal, followed by a save request and an on-screen
                // title refresh.
                this.activity.meal.setTitle(title);
                this.activity.requestSave(false);
                this.activity.updateMealTitle();
            }
        }
    }
}
