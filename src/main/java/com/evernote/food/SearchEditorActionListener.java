/*
 * Starts a search from the keyboard's search action, using the given text field's contents as the
 * query.
 */
package com.evernote.food;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

  final MealBrowserActivity activity;
  final EditText searchText;
  
  SearchEditorActionListener(MealBrowserActivity act, EditText search) {
    super();
    this.activity = act;
    this.searchText = search;
  }
  
  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // Only the IME search action triggers a search; every other action id is ignored.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      String query = this.searchText.getText().toString();
      this.activity.search(query);
    }
    // false is returned in all cases, so the editor action is never reported as handled.
    return false;
  }

}
