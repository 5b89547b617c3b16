package com.evernote.food.recipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.food.R;
import com.evernote.ui.MainFragment;

/** The my-recipes section of SlidingMainActivity. */
public class MyRecipesFragment extends MainFragment
{
    @Override
    public int getFragmentType()
    {
        return 14;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.r2_main_list, container, false);
        ((TextView) view.findViewById(R.id.r2_empty)).setText(R.string.r2_no_recipes);
        return view;
    }
}
