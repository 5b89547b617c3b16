/*
 * Builds each row from the preference's pendingSelection, the array EntryClickListener edits.
 * Because of that, a data-set change is enough to redraw the checks after a tap. Rows are recycled
 * through convertView.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * Rows of a MultiSelectListPreference dialog, checked from its pending selection. With an empty
 * entry, row 0 is that entry and is checked when nothing is selected.
 */
final class EntryListAdapter extends ArrayAdapter<CharSequence> {
  final MultiSelectListPreference preference;
  private final LayoutInflater inflater;

  EntryListAdapter(MultiSelectListPreference preference, Context context, CharSequence[] entries, LayoutInflater inflater) {
    super(context, android.R.layout.simple_list_item_multiple_choice, entries);
    this.preference = preference;
    this.inflater = inflater;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The cast assumes that every row, recycled or new, is the CheckedTextView from
    // simple_list_item_multiple_choice.
    CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
        : inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
    row.setText(getItem(position));
    row.setChecked(isChecked(position));
    return row;
  }

  private boolean isChecked(int position) {
    boolean[] selection = preference.pendingSelection;
    // Any row below extraCount is checked only when no choice is set. For example, a selection of
    // [false, false] checks it and [false, true] does not.
    if (position < preference.extraCount) {
      for (boolean b : selection) {
        if (b) return false;
      }
      return true;
    }
    // Entry rows map to selection index position minus extraCount.
    return selection[position - preference.extraCount];
  }
}
