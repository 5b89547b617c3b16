/*
 * Sends a status message tied to an account: the constructor fixes login info and message, and
 * dispatch passes both, info first, to onStatusMessage, leaving the item set aside.
 */
package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

import java.util.Set;

final class StatusDispatch implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final LoginInfo info;
   final String message;

   StatusDispatch(SyncProgressWatcher watcher, LoginInfo info, String message) {
      this.watcher = watcher;
      this.info = info;
      this.message = message;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      listener.onStatusMessage(this.info, this.message);
   }
}
