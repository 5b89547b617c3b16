package com.evernote.food.sync;

import com.evernote.client.sync.api.SyncListener;

/**
 * Adds no methods to SyncListener; FoodSyncTracker.addListener accepts this type.
 */
public interface FoodSyncListener extends SyncListener {
}
