package com.evernote.client.auth;

/* Holds a task's result until the waiting caller is notified. */
final class ResultHolder
{
  /**
   * Stays null until the task's runnable stores its outcome.
   */
  public AuthResult result = null;
}
