/*
 * Runs passes of MenuDrawerFragment.loadImageList until no reload is pending. requestReload merges
 * new requests into flags that the next pass reads.
 */
package com.evernote.food;

/** Loads the reel's list off the UI thread; a reload asked for while it runs is done before it ends. */
final class ImageListLoader extends Thread {
    final MenuDrawerFragment fragment;
    /**
     * All flags start true, so the first pass loads all three lists.
     */
    private boolean suggested = true;
    private boolean mine = true;
    private boolean meals = true;
    private boolean pending = true;
    private boolean done;

    ImageListLoader(MenuDrawerFragment fragment, byte unused) {
        this.fragment = fragment;
    }

    /** False when this loader has finished and a new one must run. */
    synchronized boolean requestReload(boolean suggestedChanged, boolean myChanged, boolean mealsChanged) {
        // Once done is set, run has returned, so a reload merged here would never be loaded.
        if (done) return false;
        suggested |= suggestedChanged;
        mine |= myChanged;
        meals |= mealsChanged;
        pending = true;
        return true;
    }

    @Override
    public void run() {
        while (true) {
            boolean s, m, ml;
            synchronized (this) {
                if (!pending) {
                    done = true;
                    return;
                }
                s = suggested;
                m = mine;
                ml = meals;
                // The flags are copied and cleared under the lock and the load runs outside it, so
                // requestReload never waits for a load. For example, requestReload(false, true,
                // false) during a pass makes the next pass call loadImageList(false, true, false).
                suggested = mine = meals = pending = false;
            }
            fragment.loadImageList(s, m, ml);
        }
    }
}
