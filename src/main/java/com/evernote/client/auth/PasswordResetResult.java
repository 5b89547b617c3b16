/*
 * Password reset outcome carrying error codes when it fails.
 */
package com.evernote.client.auth;

public final class PasswordResetResult extends AuthResult
{
  public int[] errorCodes;

  @Override
  public final String toString()
  {
    return super.toString() + " { errorCodes=" + this.errorCodes + " }";
  }
}
