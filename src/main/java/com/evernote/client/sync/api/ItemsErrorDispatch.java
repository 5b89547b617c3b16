/*
 * Reports failed items: the constructor stores watcher, login info and error, but onItemsFailed
 * takes only a set, so the listener receives the items the dispatch caller passes in, without the
 * stored error.
 */
package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

import java.util.Set;

final class ItemsErrorDispatch implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final Throwable error;
   final LoginInfo info;

   ItemsErrorDispatch(SyncProgressWatcher watcher, LoginInfo info, Throwable error) {
      this.watcher = watcher;
      this.info = info;
      this.error = error;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      LoginInfo info = this.info;
      Throwable error = this.error;
      listener.onItemsFailed(items);
   }
}
