package com.evernote.ui.widget;

import com.actionbarsherlock.view.MenuItem;

/**
 * Told which menu item a PopUpActionBar button stands for when it is clicked.
 */
public interface MenuActionListener {
  void onMenuAction(MenuItem item);
}
