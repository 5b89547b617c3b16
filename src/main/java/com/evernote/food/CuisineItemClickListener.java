/*
 * Turns a tap on a cuisine list row into the screen's result. The selected Cuisine's id and name
 * are returned as the extras "CuisineId" and "CuisineName" together with RESULT_OK.
 */
package com.evernote.food;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.Cuisine;

final class CuisineItemClickListener implements AdapterView.OnItemClickListener {
    final CuisinesActivity activity;
    
    CuisineItemClickListener(CuisinesActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, final long id) {
        Cuisine cuisine = (Cuisine) parent.getItemAtPosition(position);
        // A null item only logs an error. No result is set and the screen stays open.
        if (cuisine == null) {
            Log.e("CuisinesActivity", new StringBuilder().append("Cuisine at position ").append(position).append(" is null!").toString());
        } else {
            Log.d("CuisinesActivity", new StringBuilder().append("Selected cuisine ").append(cuisine.name).append(" with id of ").append(cuisine.id).toString());
            Intent intent = new Intent();
            intent.putExtra("CuisineId", cuisine.id);
            intent.putExtra("CuisineName", cuisine.name);
            // The cuisine id and name go back to the caller and this screen finishes.
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
        }
    }
}
