/*
 * Carries only the watcher, so its dispatch needs no event data and just calls onReset on the
 * listener.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class ResetDispatch implements SyncEventHandler {
   final SyncProgressWatcher watcher;

   ResetDispatch(SyncProgressWatcher watcher) {
      this.watcher = watcher;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      listener.onReset();
   }
}
