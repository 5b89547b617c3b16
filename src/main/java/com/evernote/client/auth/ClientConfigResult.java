/*
 * Auth result holding the client configuration strings or an error, all appended by toString.
 */
package com.evernote.client.auth;

public final class ClientConfigResult extends AuthResult
{
  public String clientVersion;
  public String captchaUrl;
  public String registerUrl;
  public String error;

  @Override
  public final String toString()
  {
    return super.toString() + " { clientVersion=" + this.clientVersion + " registerUrl=" + this.registerUrl + " captchaUrl=" + this.captchaUrl + " error=" + this.error + " }";
  }
}
