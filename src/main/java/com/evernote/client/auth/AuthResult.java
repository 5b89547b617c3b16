package com.evernote.client.auth;

/**
 * Base of all auth outcomes; status stays false until a task sets it.
 */
public class AuthResult
{
  public boolean status;

  @Override
  public String toString()
  {
    return super.toString() + "{ status=" + this.status + " }";
  }
}
