/*
 * Hosts recipe ideas: createFragment builds a RecipeIdeaFragment and passes it the intent that
 * started this activity, along with -1.
 */
package com.evernote.food.recipes;

import com.evernote.ui.ActionBarHelper;
import com.evernote.ui.FoodSherlockFragmentActivity;

public class ViewRecipeIdeaActivity extends FoodSherlockFragmentActivity {

    public ViewRecipeIdeaActivity() {
        super();
    }

    @Override
    public final ActionBarHelper createFragment() {
        RecipeIdeaFragment fragment = new RecipeIdeaFragment();
        fragment.setLaunchIntent(getIntent(), -1);
        return fragment;
    }

}
