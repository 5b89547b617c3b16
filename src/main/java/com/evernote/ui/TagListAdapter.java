/*
 * Cursor adapter for the tag editing list: each row shows a tag name and makes its check mark
 * visible when TagEditActivity.indexOfTag finds that name in the tags list. newView and bindView
 * apply the same check and store the lower-cased name as the row's view tag, so rows are right
 * whether freshly created or reused.
 */
package com.evernote.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evernote.food.R;

import java.util.ArrayList;

/**
 * A list adapter that displays tag names, with a check mark on each tag that is in the given tag list.
 */
public final class TagListAdapter extends SimpleCursorAdapter
{
    public TagListAdapter(final Context context, final Cursor pCursor, final String[] pFrom, final int[] pTo, final ArrayList pTags) {
        // Flags 0 register no content observer, so the cursor is not requeried automatically; the
        // tags list is kept by reference, so later changes to it show on the next bind.
        super(context, R.layout.edit_tag_list_item, pCursor, pFrom, pTo, 0);
        this.context = context;
        tags = pTags;
    }

    @Override
    public final void bindView(final View pView, final Context pContext, final Cursor pCursor) {
        super.bindView(pView, pContext, pCursor);
        // The cursor must contain a name column, since getColumnIndex returns -1 otherwise.
        final String name = pCursor.getString(pCursor.getColumnIndex("name"));
        final ImageView imageView = (ImageView)pView.findViewById(R.id.check);
        if (TagEditActivity.indexOfTag(this.tags, name) >= 0) {
            // An unchecked row keeps the space of its invisible check mark.
            imageView.setVisibility(View.VISIBLE);
        }
        else {
            imageView.setVisibility(View.INVISIBLE);
        }
        pView.setTag(name.toLowerCase());
    }
    
    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
    	
        final View a = super.newView(context, cursor, viewGroup);
        final String string = cursor.getString(cursor.getColumnIndex("name"));
        final ImageView imageView = (ImageView)a.findViewById(R.id.check);
        if (TagEditActivity.indexOfTag(this.tags, string) >= 0) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
        a.setTag(string.toLowerCase());
        return a;
    }
    
    Context context;
    ArrayList tags;
}
