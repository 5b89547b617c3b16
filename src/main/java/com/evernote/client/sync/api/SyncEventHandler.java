/*
 * Implementations turn their stored event data into calls on a SyncListener.
 */
package com.evernote.client.sync.api;

import java.util.Set;

public interface SyncEventHandler {
   void dispatch(Set items, SyncListener listener);
}
