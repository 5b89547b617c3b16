/*
 * Holds a watcher and a name, both fixed at construction; its dispatch reads the name and makes no
 * call on the listener or item set.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class PendingAction implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final String name;

   PendingAction(SyncProgressWatcher watcher, String name) {
      this.watcher = watcher;
      this.name = name;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      String name = this.name;
   }
}
