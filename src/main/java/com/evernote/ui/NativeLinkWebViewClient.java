/*
 * WebView client for WebActivity that intercepts two kinds of navigation and swaps the loading
 * dialogs. A URL with scheme native and at least one path segment stores that segment as the
 * attempted user id, then finishes with RESULT_OK. While isAuthError is set, a password reset page
 * sets login status 4 and finishes. Page-finish and load-error callbacks change dialogs only while
 * holding activity.lock, and only if destroyed is still false.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evernote.common.util.LoginStatusUtil;
import com.evernote.food.R;

final class NativeLinkWebViewClient extends WebViewClient
{
  final WebActivity activity;

  NativeLinkWebViewClient(WebActivity webActivity)
  {
    activity = webActivity;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    WebActivity.log.debug("shouldOverrideUrlLoading()::url=" + url);
    Uri uri = Uri.parse(url);
    if ("native".equals(uri.getScheme()))
    {
      if (uri.getPathSegments().size() > 0)
      {
        SharedPreferences.Editor editor = activity.getSharedPreferences("LOGIN_PREF", 0).edit();
        WebActivity.log.debug("Name=" + uri.getPathSegments().get(0));
        // commit writes synchronously, so the id is already stored when finish runs.
        editor.putString("PREF_ATTEMPTED_USER_ID", uri.getPathSegments().get(0)).commit();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        return true;
      }
    }
    else if (activity.isAuthError && url.contains("ChangePassword.action?passwordReset"))
    {
      LoginStatusUtil.setStatus(activity, 4);
      Toast.makeText(activity, R.string.password_reset, 0).show();
      activity.finish();
      return true;
    }
    // Returning false lets the WebView load the URL itself.
    return false;
  }

  @Override
  public final void onPageFinished(WebView view, String url)
  {
    // destroyed is read while holding lock, and the dialog is touched only if it is still false.
    synchronized (activity.lock)
    {
      if (!activity.destroyed)
        activity.dismissDialog(1);
    }
    
    super.onPageFinished(view, url);
  }

  @Override
  public final void onReceivedError(WebView view, int i, String s, String s1)
  {
    synchronized (activity.lock)
    {
      if (!activity.destroyed)
      {
        activity.dismissDialog(1);
        // Replaces loading dialog 1 with dialog 2, which WebErrorCancelListener and
        // WebErrorClickListener remove before finishing the activity.
        activity.showDialog(2);
      }
    }
    
    super.onReceivedError(view, i, s, s1);
  }
}
