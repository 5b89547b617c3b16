/*
 * Built by SyncProgressWatcher.onStart after the superclass call; it holds only the watcher and is
 * dispatched to each listener.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class SyncStartNotifier implements SyncEventHandler {
	final SyncProgressWatcher owner;

	SyncStartNotifier(SyncProgressWatcher owner) {
		this.owner = owner;
	}

	@Override
	public final void dispatch(Set syncSet, SyncListener listener) {
	}
}
