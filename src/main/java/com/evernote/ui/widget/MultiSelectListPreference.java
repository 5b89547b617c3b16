/*
 * A ListPreference that lets the user tick several entries in a dialog and saves them as one
 * string. checkedItems holds the committed ticks, one per entry, and onPrepareDialogBuilder copies
 * them into pendingSelection, a package-visible working copy for the open dialog. On a positive
 * close, the copy is written back. The ticked entry values are joined with "||" and saved as the
 * preference value, and the summary becomes the ticked labels joined by commas. updateSummary
 * rebuilds checkedItems and the summary from a list of values. An optional emptyEntry is shown as
 * an extra first row of the dialog list.
 */
package com.evernote.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectListPreference extends ListPreference {

  String emptyEntry;
  /**
   * Number of rows placed before the real entries in the dialog list: 0 until setEmptyEntry sets
   * it to 1.
   */
  int extraCount = 0;

  boolean[] pendingSelection;
  /**
   * One flag per entry, indexed like getEntries(). It is reallocated all false whenever the
   * entries or the empty entry change, so any earlier ticks are dropped then.
   */
  private boolean[] checkedItems;
  private String defaultSummary;

  public MultiSelectListPreference(Context context) {
    this(context, null);
  }

  public MultiSelectListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);

    CharSequence[] entries = getEntries();
    checkedItems = new boolean[entries != null ? entries.length : 0];
  }

  public final void setEmptyEntry(String emptyEntry) {
    this.emptyEntry = emptyEntry;
    extraCount = 1;
    CharSequence[] entries = getEntries();
    checkedItems = new boolean[entries != null ? entries.length : 0];
  }

  public final void setDefaultSummary(String summary) {
    this.defaultSummary = summary;
  }

  @Override
  public void setEntries(CharSequence[] entries) {
    super.setEntries(entries);
    checkedItems = new boolean[entries != null ? entries.length : 0];
  }

  /**
   * ListPreference's getSummary passes the summary through String.format, so a literal percent
   * sign in a label must be doubled: "50%" becomes "50%%".
   */
  private static final String escapePercent(String s) {
    return s.replace("%", "%%");
  }

  /**
   * Marks each entry whose value appears in values. For example, entryValues {a,b,c}, entries
   * {A,B,C} and values [a,c] give checkedItems {true,false,true} and the summary "A,C". If values
   * is null, checkedItems is left as it was. This relies on checkedItems being at least as long as
   * entryValues.
   */
  public final void updateSummary(List<String> values) {
    CharSequence[] entries = getEntries();
    CharSequence[] entryValues = getEntryValues();
    StringBuilder builder = new StringBuilder();

    if (null != values && null != entryValues) {
      for (int i = 0; i < entryValues.length; i++) {
        if (values.contains(entryValues[i])) {
          checkedItems[i] = true;
          if (builder.length() > 0) {
            builder.append(",");
          }
          builder.append(entries[i]);
        } else {
          checkedItems[i] = false;
        }
      }
    }

    // When nothing matched, the caller-set default summary is shown instead of an empty string.
    if (TextUtils.isEmpty(builder.toString())) {
      setSummary(defaultSummary);
    } else {
      setSummary(escapePercent(builder.toString()));
    }
  }

  private CharSequence[] getDisplayEntries() {
    CharSequence[] displayEntries;

    // With emptyEntry "None" and entries {A,B}, the result is {"None",A,B}, so dialog row n maps
    // to entry n-1 while checkedItems stays indexed by entry.
    if (!TextUtils.isEmpty(emptyEntry) && null != getEntries()) {
      CharSequence[] origEntries = getEntries();
      displayEntries = new CharSequence[origEntries.length + extraCount];
      displayEntries[0] = emptyEntry;
      for (int i = 1; i < displayEntries.length; i++) {
        displayEntries[i] = origEntries[i - 1];
      }
    } else {
      displayEntries = getEntries();
    }

    return displayEntries;
  }

  @Override
  protected View onCreateDialogView() {
    CharSequence[] entries = getEntries();
    CharSequence[] entryValues = getEntryValues();
    // Fails before building any view, because the code below indexes entries and entryValues in
    // step.
    if (entries == null || entryValues == null || entries.length != entryValues.length) {
      throw new IllegalStateException(
          "ListPreference requires an entries array and an entryValues array which are both the same length");
    }

    LayoutInflater inflater =
        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    ListView listView = new ListView(getContext());
    // A transparent cache color hint keeps scrolling rows from being drawn over a solid color.
    listView.setCacheColorHint(Color.parseColor("#00000000"));
    CharSequence[] displayEntries = getDisplayEntries();
    listView.setAdapter(new EntryListAdapter(this, getContext(), displayEntries, inflater));

    listView.setOnItemClickListener(new EntryClickListener(this, listView));

    return listView;
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    // Works on a copy so that cancelling the dialog leaves checkedItems untouched.
    pendingSelection = new boolean[checkedItems.length];
    System.arraycopy(checkedItems, 0, pendingSelection, 0, checkedItems.length);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    CharSequence[] entries = getEntries();
    CharSequence[] entryValues = getEntryValues();

    if (positiveResult && entryValues != null) {
      // Ticks are committed only on a positive result.
      System.arraycopy(pendingSelection, 0, checkedItems, 0, pendingSelection.length);
      List<String> selectedVals = new ArrayList<String>(entryValues.length);
      StringBuilder builder = new StringBuilder();
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < entryValues.length; i++) {
        if (checkedItems[i]) {
          // Ticked values x and z build "x||z||"; the trailing separator is cut below to give
          // "x||z".
          buffer.append(entryValues[i]).append("||");
          selectedVals.add(entryValues[i].toString());

          if (builder.length() > 0) {
            builder.append(",");
          }
          builder.append(entries[i]);
        }
      }

      // The change listener receives the list of selected values. Only if it accepts them are the
      // value stored and the summary updated.
      if (callChangeListener(selectedVals)) {
        String entryValue = buffer.toString();
        int length = entryValue.length();
        // With nothing ticked the buffer is empty, so the stored value is "" and no trimming is
        // done.
        if (length > 0) {
          entryValue = entryValue.substring(0, length - 2);
        }
        setValue(entryValue);
        if (TextUtils.isEmpty(builder.toString())) {
          setSummary(defaultSummary);
        } else {
          setSummary(escapePercent(builder.toString()));
        }
      }
    }
  }
}
