/*
 * Turns every sync item change into a reload by the drawer's image loader.
 */
package com.evernote.food;

import com.evernote.client.sync.api.SyncEventListener;

import java.util.Set;

/** Synced items may be new meals or recipes: the drawer's image reel reloads them. */
final class SyncListener implements SyncEventListener {
    final MenuDrawerFragment fragment;

    SyncListener(MenuDrawerFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemsChanged(Set items) {
        // The changed set is not read, so any change triggers the same full reload.
        fragment.startImageLoader(false, true, true);
    }
}
