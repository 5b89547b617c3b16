/*
 * Fills a plain text list with meal titles from the signed-in account's meal database and opens
 * MealActivity for the tapped meal. refresh keeps two parallel lists, the meals and the adapter's
 * titles, so a row's position indexes straight into meals. It runs once when the view is built and
 * again whenever a Refreshable caller asks.
 */
package com.evernote.food;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDatabase;
import com.evernote.ui.MainFragment;

import java.util.ArrayList;
import java.util.List;

/** The my-meals section: the account's meals, newest first; a tap opens the meal. */
public class MyMealsFragment extends MainFragment implements Refreshable {
    final List<Meal> meals = new ArrayList<Meal>();
    ArrayAdapter<String> adapter;

    @Override
    public int getFragmentType() {
        // Same id as MenuSection.MY_MEALS, the value an ActionChangeFragment intent carries for
        // this screen.
        return 12;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.list);
        TextView empty = (TextView) view.findViewById(R.id.empty);
        empty.setText(R.string.no_meals);
        list.setEmptyView(empty);
        // Starts empty; refresh adds the titles, and the list shows the no_meals text while there
        // are none.
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(activity, MealActivity.class);
                intent.putExtra("com.evernote.food.note_id", meals.get(position).getMealId());
                launchActivity(intent);
            }
        });
        refresh();
        return view;
    }

    public void refresh() {
        // Cleared first, so no account or a failed load leaves an empty list rather than stale
        // meals.
        meals.clear();
        try {
            AccountInfo account = AccountManager2.getInstance().getAccountInfo();
            if (account != null) {
                MealDatabase db = (MealDatabase) AndroidClientDaoProvider.forAccount(account.getLoginInfo());
                meals.addAll(db.getTagDao2().listRecentMeals());
            }
        } catch (Exception e) {
            Log.e("MyMealsFragment", "cannot list meals", e);
        }
        // Null when refresh runs before onCreateView; then only meals is filled.
        if (adapter != null) {
            adapter.clear();
            for (Meal meal : meals) adapter.add(meal.getTitleText());
        }
    }
}
