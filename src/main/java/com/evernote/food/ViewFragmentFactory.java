/*
 * Matches a fully qualified class name against two activities and returns a new fragment on each
 * call; every other name gives null.
 */
package com.evernote.food;

import com.evernote.food.recipes.ViewRecipeActivity;
import com.evernote.food.recipes.ViewRecipeFragment;
import com.evernote.food.restaurants.DetailsFragment;
import com.evernote.food.restaurants.RestaurantDetailsActivity;
import com.evernote.ui.ActionBarHelper;

/** The fragment that shows, inside SlidingMainActivity, what an activity of the given class would show. */
final class ViewFragmentFactory {
    static ActionBarHelper create(String className) {
        // The comparison is against getName(), so a simple name such as "ViewRecipeActivity" does
        // not match.
        if (RestaurantDetailsActivity.class.getName().equals(className)) {
            return new DetailsFragment();
        }
        if (ViewRecipeActivity.class.getName().equals(className)) {
            return new ViewRecipeFragment();
        }
        // Callers must handle null for any other name, including a null className.
        return null;
    }
}
