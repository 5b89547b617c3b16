/*
 * Sends an ActionChangeFragment intent carrying the section's fragmentId as ExtraFragmentId
 * through the fragment's launchIntent; for SETUP_ACCOUNT that id is -1.
 */
package com.evernote.food;

import android.content.Intent;
import android.view.View;

/** A section of the menu drawer: the screen switches to its main section. */
final class SectionClickListener implements View.OnClickListener {
    final MenuDrawerFragment fragment;
    final MenuSection section;

    SectionClickListener(MenuDrawerFragment fragment, MenuSection section) {
        this.fragment = fragment;
        this.section = section;
    }

    public void onClick(View v) {
        fragment.launchIntent(new Intent("ActionChangeFragment").putExtra("ExtraFragmentId", section.fragmentId));
    }
}
