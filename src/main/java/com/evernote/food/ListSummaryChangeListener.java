/*
 * Shows the label of the newly chosen value as the list preference's summary. Returning true lets
 * the change be saved.
 */
package com.evernote.food;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Listener for updating the summary of a list preference.
 *
 */
final class ListSummaryChangeListener implements Preference.OnPreferenceChangeListener {
    final FoodPreferenceActivity preferenceActivity;
    final ListPreference preference;

    ListSummaryChangeListener(FoodPreferenceActivity preferenceActivity, ListPreference preference) {
        this.preferenceActivity = preferenceActivity;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference changedPreference, Object newValue) {
        // newValue must be one of the preference's entry values. Entries and values share indexes,
        // so the value at index 2 shows entry 2.
        int index = preference.findIndexOfValue((String) newValue);
        CharSequence[] entries = preference.getEntries();

        preference.setSummary(entries[index]);
        return true;
    }
}
