/*
 * A SyncEventHandler that, on dispatch, reports its stored tag to the listener as an abort message
 * and ignores the passed set.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class CompletionForwarder implements SyncEventHandler {

    final SyncProgressWatcher owner;
    final String tag;

    CompletionForwarder(final SyncProgressWatcher owner, final String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void dispatch(final Set maybes, final SyncListener listener) {
        listener.onAbortMessage(tag);
    }

}
