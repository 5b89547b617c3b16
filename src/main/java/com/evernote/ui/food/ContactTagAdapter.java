/*
 * Backs a dropdown of tag suggestions. When the filter runs, it either defers to an installed
 * filter query provider or queries the current account's tags, and the chosen row is turned into
 * text from the first mapped column.
 */
package com.evernote.ui.food;

import android.content.Context;
import android.database.Cursor;
import android.widget.Filterable;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.TagDao;
import com.evernote.food.R;

public final class ContactTagAdapter extends android.support.v4.widget.SimpleCursorAdapter
    implements Filterable
{
    Context context;
    String displayColumn;

    public ContactTagAdapter(Context context, Cursor c, String[] from, int[] to) {
        // Flags 0 registers no automatic requery and no content observer. from must have at least
        // one entry, because its first column becomes the completion text.
        super(context, R.layout.edit_tag_dropdown_item, c, from, to, 0);
        this.context = context;
        displayColumn = from[0];
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        if (getFilterQueryProvider() != null)
            return getFilterQueryProvider().runQuery(constraint);

        Cursor cursor = null;
        try {
            // query the current user's tags, optionally filtered by name prefix
            AndroidClientDao dao = (AndroidClientDao) AndroidClientDaoProvider.forAccount(
                    AccountManager2.getInstance().getCurrentAccount().getLoginInfo());
            TagDao tagDao = dao.getUserDao();
            // A null constraint lists every tag, sorted; any other value, including an empty one,
            // goes through the name-prefix query.
            if (constraint == null)
                cursor =  tagDao.queryAllSorted();
            else
                cursor = tagDao.queryByNamePrefix(constraint.toString());
        }
        catch (Exception x) {
            // Any failure is only logged, so the filter receives a null cursor.
            x.printStackTrace();
        }

        return cursor;
    }

    @Override
    public final CharSequence convertToString(Cursor cursor)
    {
        return cursor.getString(cursor.getColumnIndex(displayColumn));
    }

}
