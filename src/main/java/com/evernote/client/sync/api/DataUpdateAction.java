package com.evernote.client.sync.api;

import com.evernote.edam.notestore.SyncState;

import java.util.Set;

/**
 * Holds a SyncState response and whether it arrived as a chunk, both fixed at construction.
 */
final class DataUpdateAction implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final boolean chunk;
   final SyncState data;

   DataUpdateAction(SyncProgressWatcher watcher, SyncState data, boolean chunk) {
      this.watcher = watcher;
      this.data = data;
      this.chunk = chunk;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      SyncState data = this.data;
      boolean chunk = this.chunk;
   }
}
