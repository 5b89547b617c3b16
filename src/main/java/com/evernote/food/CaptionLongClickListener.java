/*
 * Forwards long presses on a photo caption to the row's base layout, except while the caption has
 * focus.
 */
package com.evernote.food;

import android.view.View;
import android.widget.EditText;

final class CaptionLongClickListener implements View.OnLongClickListener {
    final MealPhotoAdapter adapter;
    final EditText caption;
    final View baseLayout;
    
    CaptionLongClickListener(MealPhotoAdapter adapter2, EditText caption2, View baseLayout2) {
        this.adapter = adapter2;
        this.caption = caption2;
        this.baseLayout = baseLayout2;
    }
    
    @Override
    public final boolean onLongClick(View v) {
        // Returning false leaves the long press unhandled, so the focused EditText keeps its own
        // long-press behaviour, such as text selection.
        if (this.caption.isFocused()) {
            return false;
        }
        return this.baseLayout.performLongClick();
    }
}
