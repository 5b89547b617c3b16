/*
 * Carries the index from SyncProgressWatcher.setErrorCode; dispatch reports it to each listener
 * through onRetryChanged, paired with the watcher's syncFailed value as read at dispatch time, not
 * at construction.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class SyncCountNotifier implements SyncEventHandler {
	final SyncProgressWatcher owner;
	final int errorCode;
	final boolean flag;

	SyncCountNotifier(SyncProgressWatcher owner, int errorCode, boolean flag) {
		this.owner = owner;
		this.errorCode = errorCode;
		this.flag = flag;
	}

	@Override
	public final void dispatch(Set syncSet, SyncListener listener) {
		final boolean syncFailed = owner.syncFailed;
		final int errorCode = this.errorCode;
		final boolean flag = this.flag;
		listener.onRetryChanged(syncFailed, errorCode);
	}
}
