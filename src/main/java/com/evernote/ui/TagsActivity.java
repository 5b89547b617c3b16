/*
 * Hosts a TagsFragment and routes menu actions to it. OK and home call applyTags, close calls
 * closeTags, and other items go to the superclass. A USE_MENU intent extra, default true, chooses
 * between requesting a window feature and showing the tags title and icon. The same extra also
 * picks the menu resource.
 */
package com.evernote.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.evernote.food.R;

public class TagsActivity extends FoodSherlockFragmentActivity {
    private boolean useMenu = true;

    @Override
    public final ActionFragment createFragment() {
        return new TagsFragment();
    }

    @Override
    protected final boolean usesMenu() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.useMenu = this.getIntent().getBooleanExtra("USE_MENU", true);
        this.setupWindow();
    }

    private void setupWindow() {
        // The title and icon are set only when actionBarHelper is non-null; with USE_MENU false,
        // only the window feature request runs.
        if(!this.useMenu) {
            this.requestWindowFeature(1);
        } else if(this.usesMenu() && this.actionBarHelper != null) {
            this.setTitle(R.string.tags);
            Drawable actionBarIcon = this.getResources().getDrawable(R.drawable.icon_tag_white);
            this.actionBarHelper.setIcon(actionBarIcon);
        }

    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        boolean handled;
        // OK and home share the applyTags path, and close is tested only after those. Both casts
        // assume fragment holds the TagsFragment made by createFragment.
        if(item.getItemId() != R.id.ok && item.getItemId() != android.R.id.home) {
            if(item.getItemId() == R.id.close) {
                ((TagsFragment) this.fragment).closeTags();
                handled = true;
            } else {
                handled = super.onMenuItemSelected(item);
            }
        } else {
            ((TagsFragment) this.fragment).applyTags();
            handled = true;
        }

        return handled;
    }

    @Override
    protected final int getMenuResource() {
        // Supplies close_ok_menu when USE_MENU is true, which provides the close and OK items
        // handled above; otherwise the superclass resource is used.
        return this.useMenu?R.menu.close_ok_menu:super.getMenuResource();
    }
}
