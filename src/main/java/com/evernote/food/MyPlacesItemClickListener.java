package com.evernote.food;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.food.dao.CustomPlace;

/**
 * User selected an item from a list of places.
 * Return the selected place to the parent activity as an intent.
 */
final class MyPlacesItemClickListener implements AdapterView.OnItemClickListener {

    private final MyPlacesActivity activity;

    MyPlacesItemClickListener(MyPlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView arg0, View arg1, int position, long id) {

        // The adapter holds place names, which are used as keys into placeMap.
        String name = activity.placesAdapter.getItem(position);
        CustomPlace place = (CustomPlace) activity.placeMap.get(name);

        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // Same extra key as PlaceLookupTask.returnPlace, so the caller reads either result the
        // same way.
        bundle.putSerializable("com.evernote.food.place", place);
        data.putExtras(bundle);

        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
