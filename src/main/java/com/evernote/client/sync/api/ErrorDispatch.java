/*
 * Wraps an error event for a SyncListener; the constructor fixes the watcher, message and error,
 * and dispatch forwards message and error, in that order, to onError.
 */
package com.evernote.client.sync.api;

import java.util.Set;

final class ErrorDispatch implements SyncEventHandler {
   final SyncProgressWatcher watcher;
   final Throwable error;
   final String message;

   ErrorDispatch(SyncProgressWatcher watcher, String message, Throwable error) {
      this.watcher = watcher;
      this.message = message;
      this.error = error;
   }

   @Override
   public final void dispatch(Set items, SyncListener listener) {
      listener.onError(this.message, this.error);
   }
}
