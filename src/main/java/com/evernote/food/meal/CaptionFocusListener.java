/*
 * Swaps the caption field's hint as it gains and loses focus, and starts hiding the caption once
 * focus leaves an empty field.
 */
package com.evernote.food.meal;

import android.view.View;
import android.widget.EditText;

import com.evernote.food.R;

final class CaptionFocusListener implements View.OnFocusChangeListener {
    final MealGalleryAdapter owner;
    final EditText           editText;

    CaptionFocusListener(MealGalleryAdapter owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            editText.setHint("");
        else {
            editText.setHint(R.string.tap_for_caption);
            // Only an empty caption fades out; text the user typed keeps the field visible.
            if (editText.getText().length() == 0)
                MealGalleryAdapter.startFadeOut(owner, editText, true, null);
        }
    }

}
