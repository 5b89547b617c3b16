/*
 * Relays a session's user-info update to the SessionManager's registered listeners, tagged with
 * the LoginInfo under which that session is cached. It scans the session cache for the first entry
 * whose value equals the session and calls each listener once. With no listeners, a null session
 * or no matching entry, no listener is called.
 */
package com.evernote.client.session;

import com.evernote.edam.type.User;

import java.util.Iterator;
import java.util.Set;

final class UserInfoNotifier implements UserInfoListener {
  final SessionManager owner;

  UserInfoNotifier( SessionManager sessionManager) {
    this.owner = sessionManager;
  }

  @Override
  public final void userInfoUpdated(EvernoteSession session, User user, String authToken, String shardId) {
    if (owner.listeners != null && owner.listeners.size() > 0 && session != null) {
      // Iterates a copy, so listeners added during a callback do not disturb this loop.
      Set listenersCopy = (Set) owner.listeners.clone();
      Set entries = owner.sessions.entrySet();
      if (entries != null) {
        Iterator iterator = entries.iterator();
        do {
          if (!iterator.hasNext()) {
            break;
          }
          java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
          if (session.equals(entry.getValue())) {
            Iterator listenerIterator = listenersCopy.iterator();
            while (listenerIterator.hasNext()) {
              AccountUserInfoListener userInfoListener = (AccountUserInfoListener) listenerIterator.next();
              userInfoListener.onUserInfoUpdated((LoginInfo) entry.getKey(), user, authToken, shardId);
            }
            break;
          }
        } while (true);
      }
    }
  }
}
