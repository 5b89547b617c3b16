package com.evernote.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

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
}
