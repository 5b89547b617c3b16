/*
 * A SyncEventHandler that holds a tag and a Throwable; on dispatch it passes only the tag to the
 * listener's onErrorMessage, and the set is not consulted.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class ErrorNotifier implements SyncEventHandler {

    final SyncProgressWatcher owner;
    final String tag;
    final Throwable error;

    ErrorNotifier(final SyncProgressWatcher owner, final String tag, final Throwable error) {
        this.owner = owner;
        this.tag = tag;
        this.error = error;
    }

    @Override
    public final void dispatch(final Set maybes, final SyncListener listener) {
        final String tag = this.tag;
        final Throwable error = this.error;

        listener.onErrorMessage(tag);
    }

}
