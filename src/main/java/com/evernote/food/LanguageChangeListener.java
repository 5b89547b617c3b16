/*
 * Handles a change of the notebook preference: shows the chosen notebook's name, then stores its
 * guid and saves it on a new thread.
 */
package com.evernote.food;

import android.preference.Preference;

final class LanguageChangeListener implements Preference.OnPreferenceChangeListener {
  final FoodPreferenceActivity activity;

  LanguageChangeListener(FoodPreferenceActivity languageChangeListener) {
    activity = languageChangeListener;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, final Object newValue) {
    int index =activity. notebookPreference.findIndexOfValue((String) newValue);
    activity.notebookPreference.setSummary(activity.notebookNames[index]);
    // Returning false for the "loading" placeholder makes the preference reject the value.
    if (!"loading".equals(newValue)) {
    	activity.notebookGuid = (String)newValue;
    	new Thread(new NotebookUpdateTask(this)).start();
    	return true;
    }
    return false;
  }
}
