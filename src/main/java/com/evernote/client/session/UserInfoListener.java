package com.evernote.client.session;

import com.evernote.a.c.aq;

/**
 * May be called on the background refresh thread as well as the caller's.
 */
public interface UserInfoListener {
    void userInfoUpdated(EvernoteSession session, aq user, String noteStoreUrl, String webPrefixUrl);
}
