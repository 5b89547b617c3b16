/*
 * Announces a sync start: the login info set in the constructor is passed to onStarted, while the
 * item set given to dispatch plays no part.
 */
package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

import java.util.Set;

final class StartedDispatch implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final LoginInfo info;

   StartedDispatch(SyncProgressWatcher watcher, LoginInfo info) {
      this.watcher = watcher;
      this.info = info;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      listener.onStarted(this.info);
   }
}
