/*
 * Decides whether a sync may run and starts one for the active account. Every sync-starting entry
 * point ends in sync2, which looks up LoginInfo through AccountManager2, applies the Wi-Fi-only
 * preference from AppPrefs, and then passes the meal ID and login to MealSyncManager, with
 * FoodSyncService as the service class. canSync is a separate pre-check that also requires an
 * active network, while isSyncing and cancelSync only forward to SyncService and SyncSession.
 */
package com.evernote.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.engine.SyncSession;
import com.evernote.client.sync.service.SyncService;
import com.evernote.food.AppPrefs;
import com.evernote.food.dao.FoodSyncService;
import com.evernote.food.dao.MealSyncManager;

public final class SyncUtils
{


    /**
     * Returns false with no active network, or when the Wi-Fi-only preference is on and Wi-Fi is
     * disabled; it checks only that the Wi-Fi radio is enabled, not that the active network is
     * Wi-Fi.
     */
    public static boolean canSync(final Context appContext) {

        boolean result = true;

        if (!hasNetworkConnection(appContext)) {
            Log.d("SyncUtils", "CanSync returning false because network is not enabled");
            return false;
        }

        // wifi
        if (AppPrefs.isWifiSyncOnly(appContext)) {
            final WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if ((wifiManager == null) || !wifiManager.isWifiEnabled()) {
                Log.d("SyncUtils", "CanSync returning false because WIFI is not enabled");
                result = false;
            }
        }

        return result;
    }


    private static boolean hasNetworkConnection(final Context appContext) {
        final ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that is the only
        // case treated as offline.
        if (connManager.getActiveNetworkInfo() == null) {
            return false;
        }
        return true;
    }


    /**
     * Kick off the sync with defaults:
     * <ul>
     * <li>Account info from AccountManager2.getAccountInfo()</li>
     * </ul>
     *
     * @return <code>true</code> if the sync was started, else <code>false</code>
     */
    public static boolean syncWithDefaults(final Context appContext) {

        return sync2(appContext, null);
    }

    /**
     * Kick off the sync:
     * <ul>
     * <li>Account info from AccountManager2.getAccountInfo()</li>
     * </ul>
     *
     * @param mealId passed through to the sync request; may be null
     * @return <code>true</code> if the sync was started, else <code>false</code>
     */
    public static boolean sync2(final Context appContext, final String mealId) {

        // Unlike canSync, this does not check for an active network before scheduling.
        if (appContext == null) {
            return false;
        }

        Log.d("SyncUtils", "sync()");
        LoginInfo login = null;
        // Any failure from the account lookup is logged and reported as not started instead of
        // being thrown.
        try {
            login = getLoginInfo();
        } catch (Exception e) {
            Log.e("SyncUtils", "Error getting login info ", e);
            return false;
        }
        if (login == null) {
            Log.e("SyncUtils", "Error getting login info - returned null");
            return false;
        }

        if (AppPrefs.isWifiSyncOnly(appContext)) {
            final WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if ((wifiManager == null) || !wifiManager.isWifiEnabled()) {
                Log.d("SyncUtils", "Will not sync: Wifi is disabled.");
                return false;
            }
        }

        // A true result means the request was handed to MealSyncManager, not that the sync ran or
        // succeeded.
        scheduleSync(login,mealId);
        return true;
    }


    public static boolean requestSync(final Context appContext) {
        return syncWithDefaults(appContext);
    }

    public static boolean startManualSync(final Context appContext) {
        return sync2(appContext, null);
    }

    public static boolean isSyncing() {
        return SyncService.isSyncing();
    }

    public static void cancelSync() {
        SyncSession.setCancelled(true);
    }

    private static void scheduleSync(final LoginInfo loginInfo, final String mealId) {

        MealSyncManager.getInstance().requestSync(mealId, loginInfo, FoodSyncService.class);

    }

    /**
     * Get login info for the active account. Null if not found
     */
    private static LoginInfo getLoginInfo() {
        // A missing AccountManager2 instance and missing account info both collapse to null, which
        // sync2 treats as no login.
        final AccountInfo info = getAuthInfo();
        return (info == null ? null : info.getLoginInfo());
    }

    /**
     * Get auth info for the active account. Null if not found
     */
    private static AccountInfo getAuthInfo() {
        final AccountManager2 manager = AccountManager2.getInstance();
        return (manager == null ? null : manager.getAccountInfo());
    }

}
