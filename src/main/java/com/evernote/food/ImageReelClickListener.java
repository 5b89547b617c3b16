/*
 * Turns a tap on the drawer's image reel into opening MealActivity for the picture shown at that
 * moment, read from the fragment's currentItem when the tap arrives.
 */
package com.evernote.food;

import android.content.Intent;
import android.view.View;

import com.evernote.food.dao.Meal;

/** A tap on the reel opens the meal it shows. */
final class ImageReelClickListener implements View.OnClickListener {
    final MenuDrawerFragment fragment;

    ImageReelClickListener(MenuDrawerFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        ImageReelItem item = fragment.currentItem;
        // Only a Meal source opens anything; other sources and a reel with no current item ignore
        // the tap.
        if (item != null && item.source instanceof Meal) {
            Intent intent = new Intent(fragment.getActivity(), MealActivity.class);
            intent.putExtra("com.evernote.food.note_id", ((Meal) item.source).getMealId());
            fragment.launchActivity(intent);
        }
    }
}
