/*
 * Shows recipe titles from the DAO session's recipe store in an ArrayAdapter and keeps the Recipe
 * objects in a parallel list. A tap at a position opens ViewRecipeActivity with that recipe's note
 * id and title. refresh rebuilds both lists and runs when the view is created and whenever a
 * started activity returns. With no session or on an error, the list can stay empty and the empty
 * text shows.
 */
package com.evernote.food.recipes;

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

import com.evernote.food.R;
import com.evernote.food.Refreshable;
import com.evernote.food.dao.DaoSession;
import com.evernote.food.dao.Recipe;
import com.evernote.ui.MainFragment;

import java.util.ArrayList;
import java.util.List;

/** The my-recipes section: the account's recipe notes, newest first. */
public class MyRecipesFragment extends MainFragment implements Refreshable
{
    /**
     * Created in onCreateView; until then refresh does nothing.
     */
    ArrayAdapter<String> adapter;
    /**
     * Index-aligned with the adapter's titles: row n of the list is recipes.get(n).
     */
    final List<Recipe> recipes = new ArrayList<Recipe>();

    @Override
    public int getFragmentType()
    {
        return 14;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.main_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.list);
        TextView empty = (TextView) view.findViewById(R.id.empty);
        empty.setText(R.string.no_recipes);
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Recipe recipe = recipes.get(position);
                launchIntent(new Intent(activity, ViewRecipeActivity.class).putExtra("ExtraNoteId", recipe.getNoteId())
                        .putExtra("ExtraTitle", recipe.getTitle()));
            }
        });
        refresh();
        return view;
    }

    public void refresh()
    {
        // Before onCreateView there is no adapter to fill.
        if (adapter == null) return;
        // Both lists are cleared together to stay aligned.
        adapter.clear();
        recipes.clear();
        try {
            DaoSession session = getDaoSession();
            if (session != null) {
                // Each item is cast to Recipe; a different type throws, and the catch leaves only
                // the items added before it.
                for (Object recipe : session.getRecipeStore().getRecipes()) {
                    recipes.add((Recipe) recipe);
                    adapter.add(((Recipe) recipe).getTitle());
                }
            }
        } catch (Exception e) {
            // Errors are only logged; the list keeps what was added before the failure.
            Log.e("MyRecipesFragment", "cannot list recipes", e);
        }
    }

    // A closed recipe view reports its changes (edit, delete, not a recipe) to this section.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs for every result, whatever the request or result code.
        super.onActivityResult(requestCode, resultCode, data);
        refresh();
    }
}
