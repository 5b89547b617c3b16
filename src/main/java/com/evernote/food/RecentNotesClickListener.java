/*
 * The fragment must be attached to a SlidingMainActivity when tapped, since the click casts
 * getActivity to it before calling openDrawer.
 */
package com.evernote.food;

import android.view.View;

/** "Recently viewed": opens the second drawer. */
final class RecentNotesClickListener implements View.OnClickListener {
    final MenuDrawerFragment fragment;

    RecentNotesClickListener(MenuDrawerFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        ((SlidingMainActivity) fragment.getActivity()).openDrawer();
    }
}
