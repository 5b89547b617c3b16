/*
 * Edits the preference's pendingSelection array in place, then calls notifyDataSetChanged so that
 * EntryListAdapter redraws every check mark from the same array.
 */
package com.evernote.ui.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Toggles an entry of the pending selection; the empty entry clears it.
 */
final class EntryClickListener implements AdapterView.OnItemClickListener {
  final MultiSelectListPreference preference;
  final ListView listView;

  EntryClickListener(MultiSelectListPreference preference, ListView listView) {
    this.preference = preference;
    this.listView = listView;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    boolean[] selection = preference.pendingSelection;
    // Rows below extraCount clear every choice. Later rows are shifted by extraCount: with
    // extraCount 1, tapping row 3 toggles selection[2].
    if (position < preference.extraCount) {
      java.util.Arrays.fill(selection, false);
    } else {
      selection[position - preference.extraCount] = !selection[position - preference.extraCount];
    }
    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
  }
}
