/*
 * Keeps the "RecipeLanguage" preference in step with the system locale. On a locale-change
 * broadcast it stores the new default locale's string, but only when LocaleSupport accepts that
 * locale and it differs from the stored value. For example, with "en_US" stored and a new default
 * of "de_DE", "de_DE" is written if it is supported; otherwise "en_US" stays.
 */
package com.evernote.food.recipes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

public class RecipeDownloaderBroadcastReceiver extends BroadcastReceiver {

  private static final String LOGTAG = "RecipeDownloaderBroadcastReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null intent or a null action is ignored, as is any action other than a locale change.
    if (intent != null && intent.getAction() != null) {
      if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
        Log.d(LOGTAG, "Detected system Locale change");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String lastLocaleString = sp.getString("RecipeLanguage", null);
        Locale newLocale = Locale.getDefault();
        if (!LocaleSupport.isSupported(newLocale)) {
            Log.d(LOGTAG, "New Locale is not one we can deal with:" + newLocale);
        }
        else {
          String newLocaleString = newLocale.toString();
          // The stored value may be null on first run, and equals then returns false, so the new
          // locale is written.
          if (newLocaleString.equals(lastLocaleString)) {
            Log.d(LOGTAG, "New Locale is the same as the old one:" + newLocaleString);
          }
          else {
            Log.d(LOGTAG, "Updating locale:" + newLocaleString);
            SharedPreferences.Editor spEditor = sp.edit();
            spEditor.putString("RecipeLanguage", newLocaleString).commit();
          }
        }
      }
    }
  }
}
