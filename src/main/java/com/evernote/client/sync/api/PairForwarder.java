/*
 * A SyncEventHandler that carries two strings and, on dispatch, passes them to the listener's
 * onTokenChanged in order, first then second, ignoring the set.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class PairForwarder implements SyncEventHandler {

    final SyncProgressWatcher owner;
    final String first;
    final String second;

    PairForwarder(final SyncProgressWatcher owner, final String first, final String second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void dispatch(final Set maybes, final SyncListener listener) {
        listener.onTokenChanged(first, second);
    }

}
