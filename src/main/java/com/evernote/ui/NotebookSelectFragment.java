/*
 * Shows the current account's notebooks in a list and returns the tapped notebook's guid to the
 * host as NotebookGuid with RESULT_OK. onCreateView opens a cursor over all notebooks and binds
 * its name column to the rows. The cursor stays open while the list reads from it, and onDestroy
 * closes it.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.food.R;

/**
 * Lists the account's notebooks; a tap returns the notebook's guid as NotebookGuid.
 */
public class NotebookSelectFragment extends ActionFragment implements AdapterView.OnItemClickListener
{
    private SimpleCursorAdapter adapter;

    @Override
    public int getFragmentType()
    {
        return 15;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.notebook_select, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list);
        // A failed account lookup or query is only logged. The list then has no adapter and shows
        // nothing, but the click listener is still set below.
        try {
            AndroidClientDao dao = (AndroidClientDao) AndroidClientDaoProvider.forAccount(
                    AccountManager2.getInstance().getAccount().getLoginInfo());
            Cursor cursor = dao.getNotebookDao().queryAll();
            adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor,
                    new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            android.util.Log.e("NotebookSelectFragment", "Query failed.", e);
        }
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onDestroy()
    {
        // The adapter holds the cursor opened in onCreateView. The adapter is null if the query
        // failed, hence both checks.
        if (adapter != null && adapter.getCursor() != null)
            adapter.getCursor().close();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View item, int pos, long id)
    {
        // A SimpleCursorAdapter item is its cursor moved to the tapped row, so the guid is read
        // from that row; queryAll must therefore return a guid column alongside name.
        Cursor cursor = (Cursor) parent.getItemAtPosition(pos);
        String guid = cursor.getString(cursor.getColumnIndex("guid"));
        setActivityResult(Activity.RESULT_OK, new Intent().putExtra("NotebookGuid", guid));
        finishActivity();
    }
}
