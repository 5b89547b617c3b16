/*
 * Auth result that adds bootstrap info and appends it to toString.
 */
package com.evernote.client.auth;

import com.evernote.edam.userstore.BootstrapInfo;

public final class BootstrapLoginResult extends AuthResult
{
  public BootstrapInfo bootstrapInfo;

  @Override
  public final String toString()
  {
    return super.toString() + " { bootstrapInfo=" + this.bootstrapInfo + " }";
  }
}
