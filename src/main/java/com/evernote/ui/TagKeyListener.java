package com.evernote.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

final class TagKeyListener
    implements android.view.View.OnKeyListener
{
  final TagEditActivity activity;

    TagKeyListener(TagEditActivity tagEditActivity)
    {
        activity = tagEditActivity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean flag = false;
        TextView textview = (TextView)v;
        // Acts on key down only, so each press is handled once.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
                default:
                    break;

                // Enter commits the typed text as a tag.
                case KeyEvent.KEYCODE_ENTER:
                    flag = activity.addTagFromView(textview);
                    break;

                case KeyEvent.KEYCODE_DEL:
                    // backspace in an empty field removes the last tag
                    if (TextUtils.isEmpty(textview.getText()) && !activity.tags.isEmpty())
                    {
                        activity.tags.remove(activity.tags.size() - 1);
                        activity.refreshTags();
                        flag = true;
                    }
                    break;
            }
        }
        // true consumes the key. false lets the field handle it normally.
        return flag;
    }
}
