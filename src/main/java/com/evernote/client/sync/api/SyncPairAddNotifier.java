/*
 * Captures the key and detail passed to SyncProgressWatcher.onDetail; notifyListeners calls
 * dispatch with them once for each listener in its snapshot, along with the run's sync set.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class SyncPairAddNotifier implements SyncEventHandler {
	final SyncProgressWatcher owner;
	final String first;
	final String second;

	SyncPairAddNotifier(SyncProgressWatcher owner, String first, String second) {
		this.owner = owner;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void dispatch(Set syncSet, SyncListener listener) {
		String first = this.first;
		String second = this.second;
	}
}
