/*
 * Failure result with a message and an array of error codes; toString appends the array reference.
 */
package com.evernote.client.auth;

public final class ErrorResult extends AuthResult
{
  public String error;
  public int[] errors;

  @Override
  public final String toString()
  {
    return super.toString() + " { error=" + this.error + " errors=" + this.errors + " }";
  }
}
