/*
 * A SyncEventHandler whose dispatch makes no call on the listener, so dispatching it leaves both
 * the listener and the set untouched.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class SkipAction implements SyncEventHandler {

    final SyncProgressWatcher owner;
    final String tag;

    SkipAction(final SyncProgressWatcher owner, final String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void dispatch(final Set maybes, final SyncListener listener) {
        final String tag = this.tag;
    }

}
