package com.evernote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.food.R;

/** The explore-recipes section (SlidingMainActivity's first section). */
public class ExploreRecipesFragment extends MainFragment
{
    @Override
    public int getFragmentType()
    {
        return 13;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.r2_main_list, container, false);
        ((TextView) view.findViewById(R.id.r2_empty)).setText(R.string.r2_no_recipes);
        return view;
    }
}
