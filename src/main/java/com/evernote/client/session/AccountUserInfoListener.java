package com.evernote.client.session;

import com.evernote.edam.type.User;

/**
 * Implementations of this interface are called when the user information of a session has been updated.
 */
public interface AccountUserInfoListener {

  /**
   * Called when an Evernote userinfo has been updated.
   * @param loginInfo The {@link LoginInfo} context
   */
  void onUserInfoUpdated(LoginInfo loginInfo, User userInfo, String authToken, String shardId);
}
