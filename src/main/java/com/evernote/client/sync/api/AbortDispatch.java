/*
 * Carries an abort event to a SyncListener: the constructor stores the watcher, login info and
 * error, and dispatch reports the event through onAbort, which takes no arguments.
 */
package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

import java.util.Set;

final class AbortDispatch implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final Throwable error;
   final LoginInfo info;

   AbortDispatch(SyncProgressWatcher watcher, LoginInfo info, Throwable error) {
      this.watcher = watcher;
      this.info = info;
      this.error = error;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      LoginInfo info = this.info;
      Throwable error = this.error;
      listener.onAbort();
   }
}
