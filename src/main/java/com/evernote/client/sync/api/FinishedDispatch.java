/*
 * Signals the end of a sync to a SyncListener: the constructor keeps the watcher and login info,
 * and dispatch calls the argument-free onFinished hook.
 */
package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

import java.util.Set;

final class FinishedDispatch implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final LoginInfo info;

   FinishedDispatch(SyncProgressWatcher watcher, LoginInfo info) {
      this.watcher = watcher;
      this.info = info;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      LoginInfo info = this.info;
      listener.onFinished();
   }
}
