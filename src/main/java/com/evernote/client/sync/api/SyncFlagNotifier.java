/*
 * Captures the key and boolean passed to SyncProgressWatcher.onFlag; notifyListeners calls
 * dispatch with them once for each listener in its snapshot.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class SyncFlagNotifier implements SyncEventHandler {
	final SyncProgressWatcher owner;
	final String tag;
	final boolean flag;

	SyncFlagNotifier(SyncProgressWatcher owner, String tag, boolean flag) {
		this.owner = owner;
		this.tag = tag;
		this.flag = flag;
	}

	@Override
	public final void dispatch(Set syncSet, SyncListener listener) {
		String tag = this.tag;
		boolean flag = this.flag;
	}
}
