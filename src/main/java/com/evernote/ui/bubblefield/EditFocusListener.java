package com.evernote.ui.bubblefield;

import android.view.View;

/**
 * A tap on the bubble area moves the focus to the field's text input.
 */
final class EditFocusListener implements View.OnClickListener
{
    final BubbleField field;

    EditFocusListener(BubbleField field)
    {
        this.field = field;
    }

    @Override
    public final void onClick(View view)
    {
        field.editText.requestFocus();
    }
}
