/*
 * Treats a comma typed at the end of the tag field as a commit: the comma is removed and editor
 * action 5 is fired on the field. TagEditorActionListener turns that action into addTagFromView.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

final class TagTextWatcher
    implements TextWatcher
{
    final TagEditActivity activity;

    TagTextWatcher(TagEditActivity tageditactivity)
    {
        activity = tageditactivity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        int i = editable.length();
        if(i > 0 && editable.charAt(i - 1) == ',')
        {
            TextView textview = activity.bubbleField.getEditText();
            // For example, typing food, sets the text back to food and then fires action 5 once;
            // empty text never reaches here because of the length check.
            textview.setText(editable.subSequence(0, i - 1));
            textview.onEditorAction(5);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
