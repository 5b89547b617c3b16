/*
 * Captures the SyncChunk passed to SyncProgressWatcher.recordMaxUpdateCount; notifyListeners calls
 * dispatch with it once for each listener in its snapshot.
 */
package com.evernote.client.sync.api;

import com.evernote.edam.notestore.SyncChunk;

import java.util.Set;

final class SyncSetNotifier implements SyncEventHandler {
	final SyncProgressWatcher owner;
	final SyncChunk updateCount;

	SyncSetNotifier(SyncProgressWatcher owner, SyncChunk updateCount) {
		this.owner = owner;
		this.updateCount = updateCount;
	}

	@Override
	public final void dispatch(Set syncSet, SyncListener listener) {
		final SyncChunk updateCount = this.updateCount;
	}
}
