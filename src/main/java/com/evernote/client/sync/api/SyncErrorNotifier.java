/*
 * Carries the throwable from SyncProgressWatcher.onError; dispatch gives each listener
 * onEnabledChanged with syncFailed as it stood before that call, since onError sets the flag only
 * after dispatching.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class SyncErrorNotifier implements SyncEventHandler {
	final SyncProgressWatcher owner;
	final Throwable error;

	SyncErrorNotifier(SyncProgressWatcher owner, Throwable error) {
		this.owner = owner;
		this.error = error;
	}

	@Override
	public final void dispatch(Set syncSet, SyncListener listener) {
		final boolean syncFailed = owner.syncFailed;
		final Throwable error = this.error;
		listener.onEnabledChanged(syncFailed);
	}
}
