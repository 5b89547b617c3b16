/*
 * Checks a two-factor code in the background and reports the outcome as an int, where 0 means
 * success. doInBackground creates a session for the owner's username and host, verifies the code,
 * and records the account through the owner's accountManager. errorCode turns any failure into one
 * of the owner's codes. onPostExecute runs on the UI thread and either finishes the owner or
 * passes the code to handleErrorCode. The task reads the owner's username, host, accountManager
 * and dialogHandler, so these must be set before it executes.
 */
package com.evernote.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.session.AuthRequest;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;

import org.apache.thrift.transport.TTransportException;

/**
 * Sends the two-factor code; when the service takes it, stores the account as a password sign-in
 * does and closes the screen with RESULT_OK. Otherwise hands TwoFactorActivity its error code.
 */
final class VerifyCodeTask extends AsyncTask<Void, Void, Integer> {
  private final TwoFactorActivity owner;
  private final String code;

  VerifyCodeTask(TwoFactorActivity owner, String code) {
    this.owner = owner;
    this.code = code;
  }

  @Override
  protected Integer doInBackground(Void... params) {
    try {
      // verifyCode is called on the newly created session, and every later step uses the session
      // it returns.
      EvernoteSession session = SessionManager.getInstance()
          .createSession(new AuthRequest(false, owner.username, null, owner.host, null, null, null)).verifyCode(code);
      // The stored username is the one the service reports, not the typed owner.username.
      LoginInfo loginInfo = new LoginInfo(true, session.getUserInfo().getUsername(), null, owner.host, null, null, session.getProtocolVersion());
      loginInfo.updateFrom(session);
      AccountInfo account = owner.accountManager.findAccount(owner.username, owner.host);
      // An account is added only when none matches the username and host. The update below runs in
      // both cases, so an existing account also gets the new user info and URLs.
      if (account == null) {
        owner.accountManager.addAccount(loginInfo);
      }
      owner.accountManager.updateAccountInfo(loginInfo, session.getUserInfo(), session.getNoteStoreUrl(), session.getWebPrefixUrl());
      return 0;
    } catch (Throwable t) {
      return errorCode(t);
    }
  }

  /** TwoFactorActivity.handleErrorCode's codes: 20 wrong code, 21 timed out, 4 refused, 8 no network. */
  private static int errorCode(Throwable t) {
    if (t instanceof EDAMUserException) {
      EDAMUserException e = (EDAMUserException) t;
      if (e.getErrorCode() == EDAMErrorCode.AUTH_EXPIRED) {
        return 21;
      }
      if (e.getErrorCode() == EDAMErrorCode.PERMISSION_DENIED) {
        return 4;
      }
      // The oneTimeCode check is reached only when the error is neither AUTH_EXPIRED nor
      // PERMISSION_DENIED. Any other EDAM user error, and any other throwable type, falls through
      // to -1.
      if ("oneTimeCode".equals(e.getParameter())) {
        return 20;
      }
    } else if (t instanceof TTransportException) {
      return 8;
    }
    return -1;
  }

  @Override
  protected void onPostExecute(Integer result) {
    // This message goes out before the branch, so it is sent on success and on failure alike.
    owner.dialogHandler.sendMessage(owner.dialogHandler.obtainMessage(2, 501, -1));
    if (result == 0) {
      owner.setResult(Activity.RESULT_OK);
      owner.finish();
    } else {
      owner.handleErrorCode(result);
    }
  }
}
