/*
 * Username availability result with the checked name, a taken flag and an error code.
 */
package com.evernote.client.auth;

public final class UsernameCheckResult extends AuthResult
{
  public int error;
  public boolean taken;
  public String username;

  @Override
  public final String toString()
  {
    return super.toString() + " { username=" + this.username + "taken=" + this.taken + "error=" + this.error + " }";
  }
}
