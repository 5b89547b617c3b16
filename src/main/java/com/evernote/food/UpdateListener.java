/*
 * Overrides three methods of o: a stores the current time under LastUpdateCheck in the default
 * shared preferences, b does the same by calling a, and c returns FoodUpdateActivity.
 */
package com.evernote.food;

import android.preference.PreferenceManager;

/** HockeyApp's answer to the update check: the time of the check is kept; an update opens FoodUpdateActivity. */
final class UpdateListener extends net.hockeyapp.android.o {
    final SlidingMainActivity activity;

    UpdateListener(SlidingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        // The value is wall-clock milliseconds; commit writes synchronously and returns only after
        // the write is done.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("LastUpdateCheck", System.currentTimeMillis()).commit();
    }

    @Override
    public final void b() {
        a();
    }

    @Override
    public final Class c() {
        return FoodUpdateActivity.class;
    }
}
