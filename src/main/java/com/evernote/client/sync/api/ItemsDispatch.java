/*
 * Reports changed items to a SyncListener; unlike the fields set in the constructor, the item set
 * comes from the dispatch caller and goes straight to onItemsChanged.
 */
package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

import java.util.Set;

final class ItemsDispatch implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final LoginInfo info;

   ItemsDispatch(SyncProgressWatcher watcher, LoginInfo info) {
      this.watcher = watcher;
      this.info = info;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      LoginInfo info = this.info;
      listener.onItemsChanged(items);
   }
}
