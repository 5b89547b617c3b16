/*
 * Runnable that calls exitApp on the login activity.
 */
package com.evernote.ui;

final class LoginRetryRunnable
  implements Runnable
{
  final LoginActivity activity;

  LoginRetryRunnable(LoginActivity paramLoginActivity)
  {
    this.activity = paramLoginActivity;
  }

  public final void run()
  {
    this.activity.exitApp();
  }
}
