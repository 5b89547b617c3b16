/*
 * Captures the login info and error passed to SyncProgressWatcher.onStartError; notifyListeners
 * then calls dispatch once per listener in its snapshot, together with the current sync set.
 */
package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

import java.util.Set;

final class SyncCompletionNotifier implements SyncEventHandler {
	final SyncProgressWatcher owner;
	final LoginInfo loginInfo;
	final Throwable error;

	SyncCompletionNotifier(SyncProgressWatcher owner, LoginInfo loginInfo, Throwable error) {
		this.owner = owner;
		this.loginInfo = loginInfo;
		this.error = error;
	}

	@Override
	public final void dispatch(Set syncSet, SyncListener listener) {
		final LoginInfo loginInfo = this.loginInfo;
		final Throwable error = this.error;
	}
}
