package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import com.evernote.common.util.AutoUpdater;

/** Work done once the device has booted. */
public final class BootUtils {
  private BootUtils() {}

  /** Resumes pending recipe clips and runs a due update check. */
  public static void onBoot(Context context) {
    context.startService(new Intent().setClassName(context, "com.evernote.food.recipes.RecipeClippingService"));
    if (AutoUpdater.isAutoUpdateEnabled() && AutoUpdater.isUpdateCheckDue(context)) {
      AutoUpdater.checkAutoUpdateInBackground(context);
    }
  }
}
