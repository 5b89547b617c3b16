/*
 * Shows restaurant details by hosting a DetailsFragment in the single-fragment shell, handing it
 * this activity's launch intent and -1.
 */
package com.evernote.food.restaurants;

import com.evernote.ui.ActionBarHelper;
import com.evernote.ui.FoodSherlockFragmentActivity;

public class RestaurantDetailsActivity extends FoodSherlockFragmentActivity
{
    
    @Override
    public final ActionBarHelper createFragment()
    {
        DetailsFragment f = new DetailsFragment();
        f.setLaunchIntent(getIntent(), -1);
        return f;        
    }

}
