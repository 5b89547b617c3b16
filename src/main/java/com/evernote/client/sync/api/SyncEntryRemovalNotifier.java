/*
 * Captures the message passed to SyncProgressWatcher.onDebug; notifyListeners calls dispatch with
 * it once for each listener in its snapshot.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class SyncEntryRemovalNotifier implements SyncEventHandler {
	final SyncProgressWatcher owner;
	final String tag;

	SyncEntryRemovalNotifier(SyncProgressWatcher owner, String tag) {
		this.owner = owner;
		this.tag = tag;
	}

	@Override
	public final void dispatch(Set syncSet, SyncListener listener) {
		String tag = this.tag;
	}
}
