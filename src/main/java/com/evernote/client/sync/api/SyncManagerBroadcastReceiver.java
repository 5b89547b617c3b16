/*
 * Routes broadcasts to the SyncManager singleton by matching the intent action string.
 * Airplane-mode changes kick the queue, boot completion calls onSyncConfigChanged, and the two
 * app-specific actions forward the intent extras to the queue or retry handler; a connectivity
 * change is only logged.
 */
package com.evernote.client.sync.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SyncManagerBroadcastReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      // A null intent, an intent without an action, or an unmatched action falls through every
      // branch, so the receiver does nothing.
      String action = intent == null ? null : intent.getAction();
      if (action != null) {
         if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            Log.d("SyncManagerBroadcastReceiver", "CONNECTIVITY_ACTION intent received");
         } else if (action.equals("android.intent.action.AIRPLANE_MODE")) {
            Log.d("SyncManagerBroadcastReceiver", "ACTION_AIRPLANE_MODE_CHANGED intent received");
            SyncManager.getInstance().kickQueue();
         } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            Log.d("SyncManagerBroadcastReceiver", "ACTION_BOOT_COMPLETED intent received");
            SyncManager.getInstance().onSyncConfigChanged();
         } else if (action.equals("com.evernote.Food.BACKGROUND_SYNC")) {
            Log.d("SyncManagerBroadcastReceiver", "BACKGROUND_SYNC_ACTION intent received");
            // getExtras returns null when the sender attached no extras; that null is passed on
            // unchanged to the handler.
            SyncManager.getInstance().handleQueueIntent(intent.getExtras());
         } else if (action.equals("com.evernote.Food.RETRY_SYNC")) {
            Log.d("SyncManagerBroadcastReceiver", "RETRY_SYNC_ACTION intent received");
            SyncManager.getInstance().handleRetryIntent(intent.getExtras());
         }

      }
   }
}
