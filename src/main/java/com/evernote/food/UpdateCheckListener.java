/*
 * Subclasses the update-check listener class it extends. It records the time of the last check
 * whenever a() or b() runs, and returns FoodUpdateActivity as the class c() provides.
 */
package com.evernote.food;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

final class UpdateCheckListener extends net.hockeyapp.android.o
{

    final MealBrowserActivity activity;
    final SharedPreferences prefs;


    UpdateCheckListener(MealBrowserActivity activity1)
    {
        activity = activity1;
        // The default shared preferences are read once here and reused by both overrides.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity1);
    }

    @Override
    public final void a()
    {
        Log.i("MealBrowserActivity", "onNoUpdateAvailable()");
        // Both a() and b() write the same "LastUpdateCheck" key, so it holds the time of the
        // latest check whatever its outcome.
        prefs.edit().putLong("LastUpdateCheck", System.currentTimeMillis()).commit();
    }

    @Override
    public final void b()
    {
        Log.i("MealBrowserActivity", "onUpdateAvailable()");
        prefs.edit().putLong("LastUpdateCheck", System.currentTimeMillis()).commit();
    }

    @Override
    public final Class c()
    {
        // The returned class is FoodUpdateActivity.
        return com.evernote.food.FoodUpdateActivity.class;
    }
}
