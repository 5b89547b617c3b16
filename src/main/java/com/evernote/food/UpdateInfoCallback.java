/*
 * Reports the installed app's version code to the update check by asking the package manager about
 * the app's own package.
 */
package com.evernote.food;

import android.content.pm.PackageManager;
import android.util.Log;

import net.hockeyapp.android.UpdateInfoListener;

/**
 * FoodUpdateActivity's HockeyApp callback: the installed version code, 0 when unknown.
 */
final class UpdateInfoCallback implements UpdateInfoListener {

  final FoodUpdateActivity activity;

  UpdateInfoCallback(FoodUpdateActivity activity) {
    this.activity = activity;
  }

  @Override
  public int getCurrentVersionCode() {
    try {
      // Flags 0 are enough, because versionCode is part of the basic package info.
      return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // The failure is logged with its stack trace under the FoodUpdateActivity tag.
      Log.e("FoodUpdateActivity", "no package info", e);
      return 0;
    }
  }
}
