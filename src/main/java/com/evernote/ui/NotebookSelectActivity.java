/*
 * Hosts a NotebookSelectFragment and reads a USE_MENU intent extra, which defaults to true. When
 * the extra is false the activity requests a window feature; otherwise it titles the action bar.
 * Choosing OK or home closes the activity.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.evernote.food.R;

public class NotebookSelectActivity extends FoodSherlockFragmentActivity {
    private boolean useMenu = true;

    @Override
    public final boolean usesMenu() {
        return true;
    }

    @Override
    public final ActionFragment createFragment() {
        return new NotebookSelectFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing USE_MENU extra leaves the default of true, so the menu path is taken.
        this.useMenu = this.getIntent().getBooleanExtra("USE_MENU", true);
        this.setupWindow();
    }

    private void setupWindow() {
        // With USE_MENU false, only the window feature is requested. Otherwise the title is set
        // only when actionBarHelper is non-null, and nothing happens if it is null.
        if(!this.useMenu) {
            this.requestWindowFeature(1);
        } else if(this.actionBarHelper != null) {
            this.actionBarHelper.setTitle(R.string.choose_notebook);
        }

    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        boolean handled;
        // OK and home both finish the activity and count as handled; every other item falls
        // through to the superclass.
        if(item.getItemId() != R.id.ok && item.getItemId() != android.R.id.home) {
            handled = super.onMenuItemSelected(item);
        } else {
            this.finish();
            handled = true;
        }

        return handled;
    }
}
