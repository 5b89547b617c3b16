/*
 * Stores the status under PREF_LOGIN_STATUS in the private LOGIN_PREF preferences. The commit is
 * synchronous, so the write has finished when setStatus returns.
 */
package com.evernote.common.util;

import android.content.Context;

/** Keeps the sign-in status in the LOGIN_PREF store (4 after a password reset on the web). */
public final class LoginStatusUtil {
  private LoginStatusUtil() {}

  public static void setStatus(Context context, int status) {
    context.getSharedPreferences("LOGIN_PREF", 0).edit().putInt("PREF_LOGIN_STATUS", status).commit();
  }
}
