/*
 * Login outcome holding the session, login info, error text and an error code that defaults to 0.
 */
package com.evernote.client.auth;

import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;

public final class LoginResult extends AuthResult
{
  public int errorCode = 0;
  public String error;
  public EvernoteSession session;
  public LoginInfo loginInfo;

  @Override
  public final String toString()
  {
    return super.toString() + " { session=" + this.session + " errorCode=" + this.errorCode + " error=" + this.error + " loginInfo=" + this.loginInfo + " }";
  }
}
