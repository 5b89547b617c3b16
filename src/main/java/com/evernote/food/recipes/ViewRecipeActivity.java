/*
 * Supplies this screen's fragment: a new ViewRecipeFragment given the activity's launch intent
 * along with -1.
 */
package com.evernote.food.recipes;

import com.evernote.ui.ActionBarHelper;
import com.evernote.ui.FoodSherlockFragmentActivity;

public class ViewRecipeActivity extends FoodSherlockFragmentActivity {

    @Override
    public final ActionBarHelper createFragment() {
        ViewRecipeFragment frag = new ViewRecipeFragment();
        frag.setLaunchIntent(getIntent(), -1);
        return frag;
    }
}
