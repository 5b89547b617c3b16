/*
 * Watches the search box text to switch the hint view and the search action icon. Empty text shows
 * the hint and the cancel icon; any text hides the hint and shows the search icon. The other two
 * callbacks only log.
 */
package com.evernote.food;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {

  final MealBrowserActivity activity;
  final View hintView;
  
  SearchTextWatcher(MealBrowserActivity act, View hint) {
    super();
    this.activity = act;
    this.hintView = hint;
  }
  
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    Log.d("MealBrowserActivity", "onTextChanged() s.length=" + s.length() + " count=" + count);
  }
  
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    Log.d("MealBrowserActivity", "beforeTextChanged s.length=" + s.length() + " count=" + count + " after=" + after);
  }
  
  @Override
  public void afterTextChanged(Editable s) {
    Log.d("MealBrowserActivity", "afterTextChanged s.length=" + s.length());
    
    // For example, typing one letter gives a length of 1, so the hint is hidden and the search
    // icon appears. Deleting it gives 0, which brings back the hint and the cancel icon.
    boolean hasText = (s.length() > 0);
    this.hintView.setVisibility(hasText ? View.GONE : View.VISIBLE);
    // SearchButtonClickListener decides between collapsing and searching by this drawable, so the
    // two must keep using the same icon objects.
    this.activity.searchAction.setImageDrawable(hasText ? activity.searchIcon : activity.cancelIcon);
  }
}
