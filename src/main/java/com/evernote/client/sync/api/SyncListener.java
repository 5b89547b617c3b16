/*
 * Callback interface through which sync progress reaches its consumer, covering lifecycle steps,
 * messages with or without a Throwable, item sets that changed or failed, and state toggles such
 * as enabled, flag and retry count. SyncEventHandler implementations pick which method an event
 * calls.
 */
package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

import java.util.Set;

public interface SyncListener {
   void onErrorMessage(String message);

   void onStarted(LoginInfo info);

   void onStatusMessage(LoginInfo info, String message);

   void onAbort();

   void onAbortMessage(String message);

   void onMessage(String message);

   void onError(String message, Throwable error);

   void onWarning(String message, Throwable error);

   void onItemsChanged(Set items);

   void onItemsFailed(Set items);

   void onEnabledChanged(boolean enabled);

   void onFlagChanged(boolean flag);

   void onRetryChanged(boolean retrying, int count);

   void onFinished();

   void onTokenChanged(String name, String value);

   void onReset();
}
