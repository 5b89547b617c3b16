/*
 * Auth result that carries a captcha image as a Bitmap.
 */
package com.evernote.client.auth;

import android.graphics.Bitmap;

public final class CaptchaResult extends AuthResult
{
  public Bitmap image;
}
