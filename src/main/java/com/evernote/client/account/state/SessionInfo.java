/*
 * Static helper that reads the active account from AccountManager2.
 */
package com.evernote.client.account.state;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;

/** The signed-in session as the account screens show it. */
public final class SessionInfo {
  private SessionInfo() {}

  /** The active account's username, or null when nobody is signed in. */
  public static String getTitle() {
    AccountInfo account = AccountManager2.getInstance().getActiveAccount();
    // A missing account and missing login info both yield null, so callers need only one null
    // check.
    return account == null || account.getLoginInfo() == null ? null : account.getLoginInfo().getUsername();
  }
}
