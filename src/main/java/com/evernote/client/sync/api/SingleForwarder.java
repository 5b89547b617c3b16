/*
 * A SyncEventHandler that carries one string and, on dispatch, forwards it to the listener's
 * onMessage, ignoring the passed set.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class SingleForwarder implements SyncEventHandler {

    final SyncProgressWatcher owner;
    final String value;

    SingleForwarder(final SyncProgressWatcher owner, final String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void dispatch(final Set maybes, final SyncListener listener) {
        listener.onMessage(value);
    }

}
