/*
 * Each constant pairs a fragment tag with a title string resource. fromTag maps a tag back to its
 * constant, and fromFragment maps a fragment instance to its section.
 */
package com.evernote.food;

import com.evernote.food.recipes.MyRecipesFragment;
import com.evernote.food.recipes.ViewRecipeFragment;
import com.evernote.food.restaurants.DetailsFragment;
import com.evernote.food.restaurants.RestaurantsFragment;
import com.evernote.ui.ActionBarHelper;
import com.evernote.ui.ExploreRecipesFragment;

/** The main sections of SlidingMainActivity: fragment tag and title. */
public enum FragmentType {
    EXPLORE_RECIPES("ExploreRecipes", R.string.explore_recipes),
    MY_RECIPES("MyRecipes", R.string.my_recipes),
    RESTAURANTS("Restaurants", R.string.restaurants),
    MY_MEALS("MyMeals", R.string.my_meals);

    public final String tag;
    public final int title;

    FragmentType(String tag, int title) {
        this.tag = tag;
        this.title = title;
    }

    public static FragmentType fromTag(String tag) {
        for (FragmentType type : values()) {
            // An unknown or null tag matches nothing and yields null.
            if (type.tag.equals(tag)) return type;
        }
        return null;
    }

    /** The section a fragment belongs to; null for one of no section. */
    public static FragmentType fromFragment(ActionBarHelper fragment) {
        // Detail screens map to their list's section: DetailsFragment to RESTAURANTS and
        // ViewRecipeFragment to MY_RECIPES. A null fragment fails every instanceof and gives null.
        if (fragment instanceof RestaurantsFragment || fragment instanceof DetailsFragment) return RESTAURANTS;
        if (fragment instanceof MyMealsFragment) return MY_MEALS;
        if (fragment instanceof ExploreRecipesFragment) return EXPLORE_RECIPES;
        if (fragment instanceof MyRecipesFragment || fragment instanceof ViewRecipeFragment) return MY_RECIPES;
        return null;
    }
}
