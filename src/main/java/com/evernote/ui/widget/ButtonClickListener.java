package com.evernote.ui.widget;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;

/**
 * Passes a PopUpActionBar button click on as the menu item that button shows.
 */
final class ButtonClickListener implements View.OnClickListener {
  final PopUpActionBar bar;

  ButtonClickListener(PopUpActionBar bar) {
    this.bar = bar;
  }

  @Override
  public final void onClick(View view) {
    int index = view.getId() == com.evernote.food.R.id.button_0 ? 0 : view.getId() == com.evernote.food.R.id.button_1 ? 1 : 2;
    if (bar.actionListener != null && index < bar.visibleItems.size()) {
      bar.actionListener.onMenuAction((MenuItem) bar.visibleItems.get(index));
    }
  }
}
