/*
 * Base outcome of an auth task, with a success flag that starts false.
 */
package com.evernote.client.auth;

public class AuthResult
{
  public boolean success;

  @Override
  public String toString()
  {
    return super.toString() + "{ success=" + this.success + " }";
  }
}
