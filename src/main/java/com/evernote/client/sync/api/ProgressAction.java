/*
 * Pairs an id with an int count, both set once in the constructor together with the watcher;
 * dispatch reads the two values and calls nothing on the listener.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class ProgressAction implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final int count;
   final String id;

   ProgressAction(SyncProgressWatcher watcher, String id, int count) {
      this.watcher = watcher;
      this.id = id;
      this.count = count;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      String id = this.id;
      int count = this.count;
   }
}
