package com.evernote.client.sync.api;

import com.evernote.api.type.UpdateCount;

import java.util.Set;

/**
 * Carries the count from recordMaxUpdateCount. Listeners receive no callback for it.
 */
final class SyncSetNotifier implements SyncEventHandler {
	final SyncProgressWatcher owner;
	final UpdateCount updateCount;

	SyncSetNotifier(SyncProgressWatcher owner, UpdateCount updateCount) {
		this.owner = owner;
		this.updateCount = updateCount;
	}

	@Override
	public final void dispatch(Set syncSet, SyncListener listener) {
		final UpdateCount updateCount = this.updateCount;
	}
}
