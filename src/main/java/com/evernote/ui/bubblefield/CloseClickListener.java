package com.evernote.ui.bubblefield;

import android.view.View;

/**
 * Close button of a bubble: passes the bubble's tag to the field's BubbleListener.
 */
final class CloseClickListener implements View.OnClickListener
{
    final BubbleField field;

    CloseClickListener(BubbleField field)
    {
        this.field = field;
    }

    @Override
    public final void onClick(View view)
    {
        if (field.bubbleListener != null)
        {
            field.bubbleListener.onBubbleRemoved((String) view.getTag());
        }
    }
}
