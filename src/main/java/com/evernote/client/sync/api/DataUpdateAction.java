package com.evernote.client.sync.api;

import com.evernote.a.b.dq;

import java.util.Set;

/**
 * Holds a dq response and whether it arrived as a chunk, both fixed at construction.
 */
final class DataUpdateAction implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final boolean chunk;
   final dq data;

   DataUpdateAction(SyncProgressWatcher watcher, dq data, boolean chunk) {
      this.watcher = watcher;
      this.data = data;
      this.chunk = chunk;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      dq data = this.data;
      boolean chunk = this.chunk;
   }
}
