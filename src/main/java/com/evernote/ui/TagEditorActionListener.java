/*
 * On action id 5, commits the text view's content as a tag and returns addTagFromView's result as
 * the handled flag; every other id returns false. TagTextWatcher fires id 5 when a comma is typed.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.widget.TextView;

final class TagEditorActionListener
    implements android.widget.TextView.OnEditorActionListener
{
  final TagEditActivity activity;

    TagEditorActionListener(TagEditActivity tagEditActivity )
    {
        activity = tagEditActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int actionId, KeyEvent event)
    {
        switch (actionId)
        {
            case 5:
                return activity.addTagFromView(textview);

            default:
                return false;
        }
    }
}
