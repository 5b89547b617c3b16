/*
 * A SyncEventHandler that holds a tag and a Throwable and, on dispatch, hands both to the
 * listener's onWarning, ignoring the set.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class ErrorForwarder implements SyncEventHandler {

    final SyncProgressWatcher owner;
    final String tag;
    final Throwable error;

    ErrorForwarder(final SyncProgressWatcher owner, final String tag, final Throwable error) {
        this.owner = owner;
        this.tag = tag;
        this.error = error;
    }

    @Override
    public final void dispatch(final Set maybes, final SyncListener listener) {
        listener.onWarning(tag, error);
    }

}
