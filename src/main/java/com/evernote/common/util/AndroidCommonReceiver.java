/*
 * Receives shared install and upgrade broadcasts and acts only when the EXTRA_CALLING_APP_ID extra
 * resolves to the same AppRegistry entry as MarketUtils.getCurrentApp(). An install broadcast
 * resolves EXTRA_APP_ID and passes that app to MarketUtils.installApp. An upgrade broadcast calls
 * updateCurrentApp. Every other case is logged and dropped.
 */
package com.evernote.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evernote.util.AppRegistry;
import com.evernote.util.MarketUtils;

public class AndroidCommonReceiver extends BroadcastReceiver {
  private static final String TAG = "AndroidCommonReceiver";

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();
    Log.d(TAG, "onReceive() action=" + action);

    final Bundle extras = intent.getExtras();
    // Null extras are treated the same as a missing calling-app id, ending in the "no extras!"
    // log.
    final boolean hasEvernoteExtras = (extras != null) &&
        extras.containsKey("EXTRA_CALLING_APP_ID");

    if (hasEvernoteExtras) {
      try {
        final int extraId = extras.getInt("EXTRA_CALLING_APP_ID");
        final AppRegistry callingApp = AppRegistry.findById(extraId);
        // Compares by reference, so a broadcast naming another app, or an id findById does not
        // resolve, is ignored.
        if (callingApp == MarketUtils.getCurrentApp()) {
          if (action != null) {
            if (action.equals("com.evernote.common.ACTION_INSTALL_BROADCAST")) {
              if (extras.containsKey("EXTRA_APP_ID")) {
                final int appId = extras.getInt("EXTRA_APP_ID");
                final AppRegistry app = AppRegistry.findById(appId);
                // An unknown EXTRA_APP_ID resolves to null and nothing is installed; an install
                // broadcast without EXTRA_APP_ID is likewise ignored.
                if (app != null && action.equals("com.evernote.common.ACTION_INSTALL_BROADCAST")) {
                  MarketUtils.installApp(context, app);
                }
              }
            } else if (action.equals("com.evernote.common.ACTION_UPGRADE_BROADCAST")) {
              MarketUtils.updateCurrentApp(context);
            }
          }
        } else {
          Log.d(TAG, "received common broadcast but was from/for another app");
        }
      } catch (IllegalArgumentException e) {
        Log.e(TAG, "error parsing app id", e);
      }
    } else {
      Log.e(TAG, "no extras!");
    }
  }
}
