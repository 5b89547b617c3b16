/*
 * Lists recipe suggestions by title and opens the tapped one in ViewRecipeIdeaActivity with its
 * URL and title as extras. refresh() refills the ideas list from SuggestionManager, using
 * getRecipeIdeas(10) when there are no suggestions, and then copies the titles into the adapter.
 * The ideas list and the adapter must stay in the same order, because a tap position indexes ideas
 * directly.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.food.R;
import com.evernote.food.Refreshable;
import com.evernote.food.recipes.ClipDraft;
import com.evernote.food.recipes.SuggestionManager;
import com.evernote.food.recipes.ViewRecipeIdeaActivity;

import java.util.ArrayList;
import java.util.List;

/** The explore-recipes section: recipe suggestions (recipe ideas when there are none); a tap opens the idea's page. */
public class ExploreRecipesFragment extends MainFragment implements Refreshable
{
    /**
     * Backing list for the rows: the row at position n shows ideas.get(n).getTitle().
     */
    final List<ClipDraft> ideas = new ArrayList<ClipDraft>();
    ArrayAdapter<String> adapter;

    @Override
    public int getFragmentType()
    {
        return 13;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.main_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.list);
        TextView empty = (TextView) view.findViewById(R.id.empty);
        empty.setText(R.string.no_recipes);
        list.setEmptyView(empty);
        // The adapter starts empty with its own list, and refresh() fills it.
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                ClipDraft idea = ideas.get(position);
                launchIntent(new Intent(activity, ViewRecipeIdeaActivity.class).putExtra("ExtraUrl", idea.getUrl())
                        .putExtra("ExtraTitle", idea.getTitle()));
            }
        });
        // Runs after the adapter exists, so the first refresh fills the list. A refresh before
        // onCreateView fills only ideas.
        refresh();
        return view;
    }

    public void refresh()
    {
        ideas.clear();
        List found = SuggestionManager.getInstance().getSuggestions();
        if (found.isEmpty()) found = SuggestionManager.getInstance().getRecipeIdeas(10);
        ideas.addAll(found);
        if (adapter != null) {
            // Clearing first stops titles from piling up as duplicates across refreshes.
            adapter.clear();
            for (ClipDraft idea : ideas) adapter.add(idea.getTitle());
        }
    }
}
