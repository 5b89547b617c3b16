/*
 * Starts SlidingMainActivity with external storage mounted and checks that it opens on the
 * explore-recipes section. Taps on the drawer's section rows then swap the tagged fragment and the
 * title. Switching back removes the restaurants fragment rather than keeping it. The main looper
 * is idled after each step so pending fragment transactions commit before the checks.
 */
package com.evernote.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.evernote.food.restaurants.RestaurantsFragment;
import com.evernote.ui.ExploreRecipesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Food.class)
public class SlidingMainActivityTest {

  @Test
  public void opensOnExploreRecipesAndSwitchesSectionsFromTheDrawer() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlidingMainActivity.class);
    SlidingMainActivity activity = Robolectric.buildActivity(SlidingMainActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(FragmentType.EXPLORE_RECIPES, activity.getCurrentFragmentType());
    assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ExploreRecipes") instanceof ExploreRecipesFragment);
    assertTrue(activity.slidingMenu.i());

    // Every section frame holds a view with the same section_name id, so the lookup is scoped to
    // the restaurants frame to hit that row.
    activity.findViewById(R.id.restaurants_frame).findViewById(R.id.section_name).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(FragmentType.RESTAURANTS, activity.getCurrentFragmentType());
    assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Restaurants") instanceof RestaurantsFragment);
    // The activity's title field follows the chosen section's string resource.
    assertEquals(activity.getString(R.string.restaurants), activity.title);

    activity.findViewById(R.id.explore_recipes_frame).findViewById(R.id.section_name).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(FragmentType.EXPLORE_RECIPES, activity.getCurrentFragmentType());
    // A null lookup shows that the previous section's fragment is removed from the manager, not
    // just hidden.
    assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Restaurants") == null);
  }
}
