/*
 * Handles a click on the authentication activity's dialog by removing dialog 2, then replaying a
 * sign-out button click through the activity's own click listener.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class AuthDialogClickListener
  implements DialogInterface.OnClickListener
{
  final AuthenticationActivity activity;

  AuthDialogClickListener(AuthenticationActivity paramAuthenticationActivity)
  {
    this.activity = paramAuthenticationActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.removeDialog(2);
    this.activity.clickListener.onClick(this.activity.signOutButton);
  }
}
