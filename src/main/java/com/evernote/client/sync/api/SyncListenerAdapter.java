/*
 * Each callback here has an empty body, so a subclass only writes the ones it needs. Only
 * onItemsChanged, onItemsFailed and onError can be overridden; every other callback is final and
 * ignores its call.
 */
package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

import java.util.Set;

public abstract class SyncListenerAdapter implements SyncListener {
	@Override
	public final void onStarted(final LoginInfo loginInfo) {

	}

	@Override
	public final void onStatusMessage(final LoginInfo loginInfo, final String message) {
		
	}

	@Override
	public final void onAbort(){
	}

	@Override
	public final void onFinished() {
	}

	@Override
	public void onItemsChanged(Set linkedNotesGuids) {		
	}

	@Override
	public void onItemsFailed(Set linkedNotesGuids) {
	}

	@Override
	public final void onRetryChanged(boolean retrying, int failCount) {
	}

	@Override
	public final void onEnabledChanged(boolean enabled) {
	}

	/**
	 * Because this, onMessage and onAbortMessage are final and empty, a subclass of this adapter
	 * drops everything SyncProgressWatcher.replayStateTo sends it.
	 */
	@Override
	public final void onTokenChanged(String odShard, String token) {
	}

	@Override
	public final void onMessage(final String text) {
	}

	@Override
	public final void onWarning(final String text, final Throwable ex) {
	}

	@Override
	public final void onErrorMessage(final String text) {
	}

	@Override
	public final void onAbortMessage(final String text) {
	}

	@Override
	public void onError(final String message, final Throwable error) {
	}

	@Override
	public final void onFlagChanged(final boolean isRunning) {
	}

	@Override
	public final void onReset() {
	}
}
