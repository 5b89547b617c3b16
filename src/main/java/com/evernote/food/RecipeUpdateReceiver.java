/*
 * Restarts the drawer's image loader on each broadcast; only the first flag varies, true just for
 * ActionNewRecipeImages, while the other two are always true and false.
 */
package com.evernote.food;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** New recipes or recipe pictures: the reel reloads its recipes. */
final class RecipeUpdateReceiver extends BroadcastReceiver {
    final MenuDrawerFragment fragment;

    RecipeUpdateReceiver(MenuDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.startImageLoader("ActionNewRecipeImages".equals(intent.getAction()), true, false);
    }
}
