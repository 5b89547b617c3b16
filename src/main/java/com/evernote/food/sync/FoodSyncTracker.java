/*
 * Sync progress watcher that adds a lock-guarded set of tracked ids and updates meal cuisines
 * after each sync that ends without error. The set is only read or changed while holding lock, and
 * resetState empties it after the superclass reset. getCurrentSyncSet reaches this object through
 * the superclass getInstance and a cast.
 */
package com.evernote.food.sync;

import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.api.SyncProgressWatcher;
import com.evernote.util.CuisineManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a set of tracked ids and updates meal cuisines after a sync finished without error.
 */
public final class FoodSyncTracker extends SyncProgressWatcher {

    /**
     * Created when the class loads; nothing in this class reads it directly.
     */
    private static final FoodSyncTracker instance2 = new FoodSyncTracker();

    private final Object lock = new Object();

    /**
     * This set MUST never be exposed externally nor modified without holding the {@link #lock} object.
     */
    private final Set<Long> ids = new HashSet<Long>();

    public static FoodSyncTracker getCurrentSyncSet() {
        // Throws ClassCastException if the superclass instance is not a FoodSyncTracker.
        return (FoodSyncTracker) getInstance();
    }

    public final boolean isTracked(long fileId) {
        synchronized (lock) {
            // -1 is never reported as tracked, even after setTracked(-1, true) has added it.
            return fileId != -1L && ids.contains(fileId);
        }
    }

    public final void addListener(FoodSyncListener listener) {
        super.addListener(listener);
        super.replayStateTo(listener);
        // The snapshot is taken under the lock, so the shared set itself is never iterated without
        // it.
        final Set<Long> idSet = new HashSet<Long>();
        synchronized (lock) {
            idSet.addAll(ids);
        }
        for (long id : idSet) {
        }
    }

    public final void setTracked(long fileId, boolean tracked) {
        boolean changed;
        synchronized (lock) {
            if (tracked) {
                // add and remove report whether the set changed, so tracking an id that is already
                // present, or untracking an absent one, leaves changed false.
                changed = ids.add(fileId);
            } else {
                changed = ids.remove(fileId);
            }
        }
        if (changed) {
            for (final Object listener : copyListeners()) {
            }
        }
    }

    @Override
    protected final void onSyncEnded(LoginInfo loginInfo, Throwable error) {
        super.onSyncEnded(loginInfo, error);
        // Cuisines are updated only after a sync that ended without error, and only after the
        // superclass has handled the end.
        if (error == null) {
            CuisineManager.updateOldMealCuisines();
        }
    }

    @Override
    protected final void resetState() {
        super.resetState();
        synchronized (lock) {
            ids.clear();
        }
    }

}
