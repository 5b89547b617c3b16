/*
 * Hosts a ClipFragment that is handed this activity's launch intent, with -1 as the second
 * argument.
 */
package com.evernote.food.recipes;

import com.evernote.ui.ActionBarHelper;
import com.evernote.ui.FoodSherlockFragmentActivity;

public class ClipActivity extends FoodSherlockFragmentActivity {

    @Override
    public final ActionBarHelper createFragment() {
        ClipFragment fr = new ClipFragment();
        fr.setLaunchIntent(getIntent(), -1);

        return fr;
    }

}
