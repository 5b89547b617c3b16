/*
 * Receives each user update together with the session's store URLs.
 */
package com.evernote.client.session;

import com.evernote.edam.type.User;

public interface UserInfoListener {
    void userInfoUpdated(EvernoteSession session, User user, String noteStoreUrl, String webPrefixUrl);
}
