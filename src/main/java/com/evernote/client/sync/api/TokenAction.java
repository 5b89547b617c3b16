/*
 * Holds a token string next to the watcher; dispatch reads the token but invokes nothing on the
 * listener or the item set.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class TokenAction implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final String token;

   TokenAction(SyncProgressWatcher watcher, String token) {
      this.watcher = watcher;
      this.token = token;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      String token = this.token;
   }
}
