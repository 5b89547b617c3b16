/*
 * Supplies contact suggestions for the EmailActivity recipient field and builds the text that
 * replaces the field when a suggestion is picked. A query goes through runQueryOnBackgroundThread,
 * which splits activity.pendingTo into the completed entries and the fragment being typed, keeps
 * only the completed part in pendingTo and filters contacts on the fragment. convertToString then
 * rebuilds the field from that kept prefix, the chosen row's second column and pendingSubject, so
 * a query must run before a choice is converted. newView and bindView label each row from columns
 * 1 and 2 of the projection given by ContactsHelper.getColumns().
 */
package com.evernote.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evernote.food.R;

final class ContactCursorAdapter extends CursorAdapter implements Filterable {
    /**
     * Cursor column indexes for the optional label and the value shown after it; a firstColumn of
     * -1 would show the second column alone.
     */
    int firstColumn;
    int secondColumn;
    private ContentResolver contentResolver;
    final EmailActivity activity;

    public final CharSequence convertToString(Cursor cursor)
    {
        return formatEntry(cursor);
    }

    public ContactCursorAdapter(EmailActivity activity, Context context, Cursor cursor)
    {
        super(context, cursor, false);
        this.activity = activity;
        com.evernote.ui.food.ContactsHelper contactshelper = activity.suggester;
        firstColumn = 1;
        com.evernote.ui.food.ContactsHelper contactshelper1 = activity.suggester;
        secondColumn = 2;
        contentResolver = context.getContentResolver();
    }

    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        TextView textview = (TextView)LayoutInflater.from(context).inflate(R.layout.simple_list_item_1, viewgroup, false);
        String s = cursor.getString(secondColumn);
        if(firstColumn != -1)
        {
            String s1 = cursor.getString(firstColumn);
            if(!TextUtils.isEmpty(s1) && !s1.equals(s))
                s = (new StringBuilder()).append(s1).append(" ").append(s).toString();
        }
        textview.setText(s);
        return textview;
    }

    public final void bindView(View view, Context context, Cursor cursor)
    {
        // Same label rule as newView, applied again when a recycled row view is bound to a new
        // cursor position.
        String s = cursor.getString(secondColumn);
        if(firstColumn != -1)
        {
            String s1 = cursor.getString(firstColumn);
            if(!TextUtils.isEmpty(s1) && !s1.equals(s))
                s = (new StringBuilder()).append(s1).append(" ").append(s).toString();
        }
        ((TextView)view).setText(s);
    }

    /**
     * Empty override: content-change notifications from the cursor trigger no requery, so the list
     * changes when a new filter query runs.
     */
    protected final void onContentChanged()
    {
    }

    private String formatEntry(Cursor cursor)
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(activity.pendingTo);
        stringbuilder.append("<").append(cursor.getString(secondColumn)).append(">");
        stringbuilder.append(",").append(activity.pendingSubject);
        return stringbuilder.toString();
    }

    public final Cursor runQueryOnBackgroundThread(CharSequence charsequence)
    {
    	// The filter text stays empty when pendingTo is empty.
    	String s1 = "";
    	 if(getFilterQueryProvider() != null)
    	{
    		// A filter provider set on the adapter takes precedence, and pendingTo is then left
    		// untouched.
    		return getFilterQueryProvider().runQuery(charsequence);
    	} else
    	{
	        // Only the text after the last completed "<address>," entry is used as the filter
	        if(!TextUtils.isEmpty(activity.pendingTo))
	        {
	            int i = activity.pendingTo.lastIndexOf(">,");
	            if(i > 0)
	            {
	                s1 = activity.pendingTo.substring(i + 2);
	                activity.pendingTo = activity.pendingTo.substring(0, i + 2);
	            } else
	            {
	                s1 = activity.pendingTo;
	                activity.pendingTo = "";
	            }
	        }
	        ContentResolver contentresolver = contentResolver;
	        com.evernote.ui.food.ContactsHelper contactshelper = activity.suggester;
	        Uri uri = com.evernote.ui.food.ContactsHelper.getContactUri(s1);
	        com.evernote.ui.food.ContactsHelper contactshelper1 = activity.suggester;
	        String as[] = com.evernote.ui.food.ContactsHelper.getColumns();
	        com.evernote.ui.food.ContactsHelper contactshelper2 = activity.suggester;
	        String s2 = com.evernote.ui.food.ContactsHelper.getSelection(s1);
	        Cursor cursor = contentresolver.query(uri, as, s2, null, null);
	        
	        return cursor;
    	}
    }
}
