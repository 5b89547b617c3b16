/*
 * When a suggestion is picked, adds the tag read from column index 5 of its SQLiteCursor row if it
 * is not already present. It then refreshes the tags and clears the text typed into the bubble
 * field. A null adapter view or a null row does nothing.
 */
package com.evernote.ui;

import android.database.sqlite.SQLiteCursor;
import android.view.View;
import android.widget.AdapterView;

final class TagSuggestionClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final TagEditActivity activity;

    TagSuggestionClickListener(TagEditActivity tageditactivity)
    {
        activity = tageditactivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        if(adapterview != null)
        {
            SQLiteCursor sqlitecursor = (SQLiteCursor)adapterview.getItemAtPosition(i);
            if(sqlitecursor != null)
            {
                TagEditActivity.addTagIfAbsent(activity.tags, sqlitecursor.getString(5));
                activity.refreshTags();
                // Clears the typed text so the next tag starts from an empty field.
                activity.bubbleField.setFieldText("");
            }
        }
    }
}
