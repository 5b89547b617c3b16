/*
 * Keeps the meal's description in step with the note text field and saves only when the text
 * really changes.
 */
package com.evernote.food;

import android.text.Editable;
import android.text.TextWatcher;

final class NoteTextWatcher implements TextWatcher {
    final MealActivity activity;
    
    NoteTextWatcher(MealActivity activity2) {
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
        String newText = s.toString();
        // check to see if the new note text is different than what we've saved previously
        if (!this.activity.meal.hasDescription() || !this.activity.meal.getDescription().equals(newText)) {
            this.activity.meal.setDescription(newText);
            this.activity.requestSave(false);
        }
    }
}
