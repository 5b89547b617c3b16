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
        // Acts on key down only (action 0), so each press is handled once.
        if (event.getAction() == 0)
        {
            switch (keyCode)
            {
                default:
                    break;

                // 66 is Enter, which commits the typed text as a tag. 67 is Delete.
                case 66:
                    flag = activity.addTagFromView(textview);
                    break;

                case 67:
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
