package com.evernote.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.evernote.client.session.LoginInfo;
import com.evernote.food.R;

/** Posts the app's status bar notifications. */
public final class NotificationUtil {
  private NotificationUtil() {}

  /** Posts notification id; a tap starts intent as the given target. Body may hold simple HTML. */
  @SuppressWarnings("deprecation")
  public static void showNotification(Context context, int id, String ticker, String body,
      IntentTarget target, Intent intent, int icon) {
    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    PendingIntent pending;
    if (target == IntentTarget.SERVICE) {
      pending = PendingIntent.getService(context, id, intent, flags);
    } else if (target == IntentTarget.BROADCAST) {
      pending = PendingIntent.getBroadcast(context, id, intent, flags);
    } else {
      pending = PendingIntent.getActivity(context, id, intent, flags);
    }
    Notification n = new Notification.Builder(context)
        .setSmallIcon(icon).setTicker(ticker).setContentTitle(ticker)
        .setContentText(Html.fromHtml(body)).setContentIntent(pending).setAutoCancel(true).build();
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
  }

  /** Over-quota warning; a tap opens the app. */
  public static void notifyQuotaExceeded(Context context) {
    notifyApp(context, 1001, String.format(context.getString(R.string.notification_over_quota_title), "100%"), "");
  }

  /** Sign-in failed for the account; a tap opens the app. */
  public static void notifyAuthenticationFailed(Context context, LoginInfo info) {
    if (context != null)
      notifyApp(context, 1002, context.getString(R.string.notification_auth_error_title), info == null ? "" : info.getUsername());
  }

  /** The account's password expired; a tap opens the app. */
  public static void notifyPasswordExpired(Context context, LoginInfo info) {
    notifyAuthenticationFailed(context, info);
  }

  private static void notifyApp(Context context, int id, String title, String body) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    showNotification(context, id, title, body, IntentTarget.ACTIVITY, intent == null ? new Intent() : intent,
        android.R.drawable.stat_notify_error);
  }
}
