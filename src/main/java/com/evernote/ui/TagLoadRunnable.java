/*
 * Loads every tag for the current account, sorted, and builds two adapters from the results. A
 * ContactTagAdapter feeds suggestions to the bubble field. A TagListAdapter, which also receives
 * activity.tags, feeds the list view. Both map the name column, to R.id.title and R.id.text
 * respectively. The adapters are installed on the views only after both were built without an
 * exception.
 */
package com.evernote.ui;

import android.database.Cursor;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.TagDao;
import com.evernote.food.R;
import com.evernote.ui.food.ContactTagAdapter;

final class TagLoadRunnable
    implements Runnable
{
  final TagEditActivity activity;

    TagLoadRunnable(TagEditActivity tagEditActivity)
    {
        activity = tagEditActivity;
    }

    @Override
    public final void run()
    {
      try
      {
        AndroidClientDao dao = (AndroidClientDao) AndroidClientDaoProvider.forAccount(AccountManager2.getInstance().getAccount().getLoginInfo());
        TagDao dao1 = dao.getUserDao();
        // Two queries give the suggestions and the list separate cursors; only the second one,
        // kept in activity.cursor, is handed to startManagingCursor so the activity follows its
        // lifecycle.
        Cursor cursor = dao1.queryAllSorted();
        activity.cursor = dao1.queryAllSorted();
        if (activity.cursor != null)
          activity.cursor.moveToFirst();
        activity.startManagingCursor(activity.cursor);
        String s = "name";
        String from[] = { s };
        int i = R.id.title;
        int to[] = { i };
        activity.tagSuggestions = new ContactTagAdapter(activity, cursor, from, to);
        String s1 = "name";
        String from1[] = { s1 };
        int j = R.id.text;
        int to1[] = { j };
        activity.adapter = new TagListAdapter(activity, activity.cursor, from1, to1, activity.tags);
      }
      catch (Exception exception)
      {
          // Any failure, from the account lookup to adapter creation, is logged and ends the run
          // before setAdapter is called, so the views keep whatever adapters they had.
          TagEditActivity.log.error("Query failed.", exception);
        return;
      }
      activity.bubbleField.setAdapter(activity.tagSuggestions);
      activity.listView.setAdapter(activity.adapter);
    }
}
