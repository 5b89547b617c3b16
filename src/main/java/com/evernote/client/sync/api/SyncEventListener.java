/*
 * A callback given one raw Set on each notification; the interface doesn't fix the element type.
 */
package com.evernote.client.sync.api;

import java.util.Set;

/** Told when a sync changed or added items (notes, resources). */
public interface SyncEventListener {
    void onItemsChanged(Set items);
}
