/*
 * Delivers a boolean flag change: the value is fixed at construction alongside the watcher, and
 * dispatch hands it to onFlagChanged.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class FlagDispatch implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final boolean flag;

   FlagDispatch(SyncProgressWatcher watcher, boolean flag) {
      this.watcher = watcher;
      this.flag = flag;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      listener.onFlagChanged(this.flag);
   }
}
