/*
 * Checks a remote XML release feed for a newer build and posts a notification linking to the
 * update. Constructing an AutoUpdater downloads and parses the feed. checkAutoUpdate compares the
 * feed's versionCode with the installed package's and notifies when the feed is newer and an
 * update URL is present. isAutoUpdateEnabled and isUpdateCheckDue gate checks using AppConfig and
 * the LastUpdateCheck timestamp in default shared preferences, which checkAutoUpdate writes after
 * each successful fetch. checkAutoUpdateInBackground runs the check on a new thread.
 */
package com.evernote.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.common.res.StatusBarIcons;
import com.evernote.common.res.UpdateStrings;
import com.evernote.config.AppConfig;
import com.evernote.config.ConfigKey;
import com.evernote.util.IntentTarget;
import com.evernote.util.NotificationUtil;
import com.evernote.food.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public final class AutoUpdater {
  private static final String TAG = "AutoUpdate";

  private String updateUrl;
  private String platform = null;
  /**
   * Defaults hold when the feed has no release element; a versionCode of 0 means no installed
   * version with a non-negative code counts as older.
   */
  private String versionName = "0.0.0";
  private int versionCode = 0;

  public String getUpdateUrl() {
    return updateUrl;
  }

  private int getVersionCode() {
    return versionCode;
  }

  /**
   * Blocking network call, so it must run off the main thread; it throws on a non-200 status or
   * any parse error, leaving the caller no instance.
   */
  public AutoUpdater(String updateXmlUrl) throws Exception {
    logInfo("AutoUpdate=" + updateXmlUrl);

    DefaultHttpClient client = new DefaultHttpClient();
    HttpGet getRequest = null;

    try {
      getRequest = new HttpGet(updateXmlUrl);
      HttpResponse response = client.execute(getRequest);
      int statusCode = response.getStatusLine().getStatusCode();

      if (statusCode == 200) {
        // Parse the feed...
        XmlPullParser xpp = new ReleaseParserFactory(this).newParser();
        xpp.setInput(response.getEntity().getContent(), "utf-8");
        // Walks events until END_DOCUMENT; each release start tag overwrites all four fields, so
        // the last release element in the feed wins.
        for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
          switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
              break;
            case XmlPullParser.END_DOCUMENT:
              break;
            case XmlPullParser.END_TAG:
              break;
            case XmlPullParser.START_TAG:
              String n = xpp.getName();
              // The tag name is matched case-insensitively by lowercasing with the default locale.
              if (n.toLowerCase().equals("release")) {
                platform = xpp.getAttributeValue(null, "platform");
                versionName = xpp.getAttributeValue(null, "versionName");
                // A missing or non-numeric versionCode attribute makes Integer.valueOf throw
                // NumberFormatException, which escapes the constructor and counts as a failed
                // fetch.
                versionCode = Integer.valueOf(xpp.getAttributeValue(null, "versionCode")).intValue();
                updateUrl = xpp.getAttributeValue(null, "updateUrl");
              }
              break;
          }
        }
      } else {
        throw new Exception("Failed to retrieve auto-update from: " + updateXmlUrl + " HTTP Response code: " + statusCode);
      }
    } finally {
      // Aborting frees the connection on every path; any exception from abort is swallowed so it
      // cannot replace the original error.
      if (getRequest != null) {
        try {
          getRequest.abort();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Any lookup failure yields false, so no notification is shown; for example, installed 120
   * against latest 121 gives true, and against 121 gives false.
   */
  private static boolean isNewerVersionAvailable(Context context, int latestVersionCode) {
    try {
      final PackageManager packageManager = context.getPackageManager();
      final String packageName = context.getPackageName();
      PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
      return pi.versionCode < latestVersionCode;
    } catch (Exception e) {
      return false;
    }
  }


  /**
   * Spawn a thread to check whether an update is available.
   */
  public static void checkAutoUpdateInBackground(final Context context) {
    final Thread updateThread = new Thread(new AutoUpdateTask(context, R.drawable.ic_statusbar));
    updateThread.start();
  }

  /**
   * Check whether an update is available and, if so, post a notification.
   *
   * @param context the application context
   * @return whether an update notification was posted
   */
  public static boolean checkAutoUpdate(final Context context, int icon) {
    boolean success = false;

    String updateXmlUrl = AppConfig.getInstance().getString(ConfigKey.AUTO_UPDATE_URL);
    if (!isAutoUpdateEnabled()) {
      logInfo("checkAutoUpdate()::auto update not enabled");
    } else {
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

      logInfo("checkAutoUpdate()::Looking for updates");
      AutoUpdater update2 = null;
      boolean success2 = true;
      try {
        update2 = new AutoUpdater(updateXmlUrl);
        final long tv = System.currentTimeMillis();
        // The timestamp is written only after a successful fetch and parse, so a failed attempt
        // leaves isUpdateCheckDue still reporting a check as due.
        sharedPreferences.edit().putLong("LastUpdateCheck", tv).commit();
      } catch (Exception ex) {
        success2 = false;
        Log.e("AutoUpdate", "AutoUpdate()::error=" + ex.toString());
      }

      boolean showNotification = false;
      // Failures while comparing versions are swallowed and leave showNotification false.
      if (success2) {
        try {
          logInfo("autoUpdateCheck()::UPDATE_XML=" + updateXmlUrl);
          logInfo("autoUpdateCheck()::" + update2.getVersionCode() + " - " + update2.getUpdateUrl());

          showNotification = isNewerVersionAvailable(context, update2.getVersionCode());

        } catch (Exception e) {
        }
      }
      Uri updateUrl = null;

      if (showNotification) {
        if (update2.getUpdateUrl() != null) {
          updateUrl = Uri.parse(update2.getUpdateUrl().toString());
        }
      }

      // A notification requires a parsable update URL; without one, the check ends silently even
      // when the feed is newer.
      if (updateUrl == null) {
        showNotification = false;
      }

      Resources resources = context.getResources();
      // A non-positive icon falls back to the shared status-bar icon.
      if (icon <= 0) {
        icon = StatusBarIcons.statusBarIcon;
      }

      if (showNotification) {
        String tickerText;
        final String applicationLabel = resources.getString(context.getApplicationInfo().labelRes);
        // The app label fills the ticker format; an empty label uses the format string
        // unformatted.
        if (!TextUtils.isEmpty(applicationLabel)) {
          tickerText = String.format(resources.getString(UpdateStrings.updateTickerFormat), applicationLabel);
        } else {
          tickerText = resources.getString(UpdateStrings.updateTickerFormat);
        }
        Log.d(TAG, "tickerText=" + tickerText);

        String htmlBodyText = resources.getString(UpdateStrings.updateBodyText);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(updateUrl);
        try {
          Context cx = context.getApplicationContext();
          NotificationUtil.showNotification(cx, 101, tickerText, htmlBodyText, IntentTarget.ACTIVITY, intent, icon);
          success = true;
        } catch (Exception ex) {
          Log.e(TAG, "Notification error=" + ex.toString(), ex);
          if (!showNotification) {
            sharedPreferences.edit().putLong("LastUpdateCheck", 0).commit();
          }
        }
      }
    }
    // True only when the notification call completed without throwing.
    return success;
  }

  public static boolean isAutoUpdateEnabled() {
    final AppConfig config = AppConfig.getInstance();
    final String updateUrl = config.getString(ConfigKey.AUTO_UPDATE_URL);
    // Enabled only when the configured URL is non-empty, is not "none" and is not "HockeyApp".
    return !isHockeyApp() && !TextUtils.isEmpty(updateUrl) && !updateUrl.equals("none");
  }

  public static boolean isHockeyApp() {
    final AppConfig config = AppConfig.getInstance();
    final String updateUrl = config.getString(ConfigKey.AUTO_UPDATE_URL);
    return "HockeyApp".equals(updateUrl);
  }

  public static boolean isUpdateCheckDue(final Context context) {
    final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    final long lastUpdateCheck = sharedPrefs.getLong("LastUpdateCheck", 0);

    final AppConfig appConfig = AppConfig.getInstance();
    final String updatePeriodProperty = appConfig.getString(ConfigKey.AUTO_UPDATE_PERIOD);
    // The default of 86,400,000 ms can be overridden by the property in milliseconds; an
    // unparseable value keeps the default.
    long updatePeriod = 24 * 60 * 60 * 1000; // one day in millis
    if (!TextUtils.isEmpty(updatePeriodProperty)) {
      try {
        updatePeriod = Long.parseLong(updatePeriodProperty);
      } catch (Exception e) {
        Log.e(TAG, "couldn't parse updatePeriodProperty into long: " + updatePeriodProperty);
      }
    }
    long now = System.currentTimeMillis();
    Log.d(TAG, "last update=" + lastUpdateCheck + " updateCheckPeriod=" + updatePeriod);
    // For example, a check that never ran (stored 0) is due, while a check run 3,600,000 ms ago
    // under the default period is not.
    return (now - lastUpdateCheck) > updatePeriod;
  }

  private static void logInfo(String message) {
    Log.i("AutoUpdate", message);
  }
}
