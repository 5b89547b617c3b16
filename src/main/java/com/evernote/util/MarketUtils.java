/*
 * Routes install, update and rate requests to store links read from AppConfig market properties.
 * Lookups try the RELEASE channel, then PLAY when com.android.vending is installed, then BASE.
 * installApp and the update fallback run on their own threads (InstallAppThread and
 * UpdateCurrentAppThread), which call back into the package-private helpers here. When no store
 * link exists, downloadDirectly asks an AutoUpdater, built from a BASE-channel lookup URL, for an
 * update link. On failure it posts a toast to the main looper through ToastRunnable. The class has
 * no fields and keeps no state.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.common.res.UpdateStrings;
import com.evernote.common.util.AutoUpdater;
import com.evernote.config.AppConfig;
import com.evernote.config.ConfigKey;
import com.evernote.config.MarketKey;
import com.evernote.config.StoreChannel;

import java.util.List;

/**
 * Helpers for installing, updating and rating apps through the app markets.
 */
public final class MarketUtils {

    /**
     * downloads an app
     * 
     * @param ctx
     * @param app the app to download
     */
    public static void installApp(Context ctx, AppRegistry app) {
        // Returns at once; the lookups, the possible location check and the intent all happen on
        // the new thread.
        new InstallAppThread(app, ctx).start();
    }

    /**
     * updates the current app
     * 
     * @param ctx
     */
    public static void updateCurrentApp(Context ctx) {
        Log.i("MarketUtils", "updateCurrentApp");
        String url;
        // first check for a product URI of the running app
        url = getProductUrl(ctx, ConfigKey.PRODUCT_URI);
        if (!TextUtils.isEmpty(url)) {
            sendViewIntent(ctx, url);
        } else {
            new UpdateCurrentAppThread(ctx).start();
        }
    }

    /**
     * sends a view intent, ignoring any exceptions
     */
    static void sendViewIntent(Context ctx, String url) {
        Log.i("MarketUtils", "sendViewIntent = " + url);
        try {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // NEW_TASK is required when ctx is not an Activity, as it may not be for callers that
            // hold an application context.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no activity handles the URI, the exception is swallowed, so the caller gets no
            // signal that nothing opened.
            ctx.startActivity(viewIntent);
        } catch (Exception ignore) {
        }
    }

    /**
     * Looks up DIRECT_DOWNLOAD_LOOKUP_URL in the BASE channel only. A toast of updateTitleText
     * appears when no lookup URL is configured or when AutoUpdater throws. If AutoUpdater succeeds
     * but gives an empty update URL, nothing is shown.
     */
    static void downloadDirectly(Context ctx, AppRegistry currentApp) {
        Log.i("MarketUtils", "try to download app " + currentApp + " using direct download mechanism");
 
        // read the direct download URL
        String lookupUrl = lookupChannelUrl(StoreChannel.BASE, currentApp, ConfigKey.DIRECT_DOWNLOAD_LOOKUP_URL);

        if (TextUtils.isEmpty(lookupUrl)) {
            Log.w("MarketUtils", "Failed - didn't find an direct download lookup url in properties");
            postToast(ctx.getApplicationContext(), ctx.getString(UpdateStrings.updateTitleText));
            return;
        }

        AutoUpdater autoUpdater = null;
        String errorMsg = null;
        try {
            // Any exception from building or querying AutoUpdater leads to the error toast below.
            autoUpdater = new AutoUpdater(lookupUrl);
            // check if there was a new url
            if (!TextUtils.isEmpty(autoUpdater.getUpdateUrl())) {
                sendViewIntent(ctx, autoUpdater.getUpdateUrl());
            }
        } catch (Exception e) {
        	Log.e("MarketUtils", "Failed - exception while reading the direct download lookup file", e);
            errorMsg = ctx.getString(UpdateStrings.updateTitleText);
        }

        if (errorMsg != null) {
            postToast(ctx.getApplicationContext(), errorMsg);
        }
    }

    /**
     * Posts to the main looper so that the toast can be raised from the worker threads that call
     * downloadDirectly.
     */
    private static void postToast(final Context ctx, final String msg) {
        new Handler(ctx.getMainLooper()).post(new ToastRunnable(ctx, msg));
    }

    /**
     * Returns a VIEW intent for the RATE_URI resolved by lookupUrl, or null when no channel has
     * one; the caller starts it. An EVERNOTE request is redirected to EVERNOTE_WORLD when the
     * running package name contains that entry's package name.
     */
    public static Intent getRateIntent(Context ctx, AppRegistry currentApp) {
        Intent rateIntent = null;
        if (currentApp == AppRegistry.EVERNOTE && isEvernoteWorld(ctx)) {
            currentApp = AppRegistry.EVERNOTE_WORLD;
        }
        String rate_uri = lookupUrl(ctx, currentApp, ConfigKey.RATE_URI);
        if (!TextUtils.isEmpty(rate_uri)) {
            rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rate_uri));
        }
        return rateIntent;
    }

    /**
     * looks up the given key for the app. First it looks in the release channel, then in the
     * Play channel if the Play Store is installed, then in the base channel
     */
    static String lookupUrl(Context ctx, AppRegistry app, ConfigKey key) {
        String res = lookupChannelUrl(StoreChannel.RELEASE, app, key);
        if (TextUtils.isEmpty(res)) {
            if (hasPlayStore(ctx)) {
                res = lookupChannelUrl(StoreChannel.PLAY, app, key);
                if (!TextUtils.isEmpty(res))
                    return res;
            }
            res = lookupChannelUrl(StoreChannel.BASE, app, key);
            if (TextUtils.isEmpty(res))
                res = null;
        }
        return res;
    }

    /**
     * This looks up the given key of the currently running product
     */
    private static String getProductUrl(Context ctx, ConfigKey key) {
        String res = lookupGlobalUrl(StoreChannel.RELEASE, key);
        if (TextUtils.isEmpty(res)) {
            if (hasPlayStore(ctx)) {
                res = lookupGlobalUrl(StoreChannel.PLAY, key);
                if (!TextUtils.isEmpty(res))
                    return res;
            }
            res = lookupGlobalUrl(StoreChannel.BASE, key);
            if (TextUtils.isEmpty(res))
                res = null;
        }
        return res;
    }

    /**
     * Maps the configured MarketKey back to the first AppRegistry entry whose key is the same
     * object; returns null when no key is configured or no entry matches.
     */
    public static AppRegistry getCurrentApp() {
        final MarketKey marketKey = AppConfig.getInstance().getMarketKey();
        if (marketKey != null)
            for (AppRegistry app : AppRegistry.values()) {
                if (app.getMarketKey() == marketKey)
                    return app;
            }
        return null;
    }

    /**
     * looks up the specified key for the given channel and app
     */
    static String lookupChannelUrl(StoreChannel channel, AppRegistry app, ConfigKey key) {
        // The property is keyed by channel, the app's market key and the config key together.
        return AppConfig.getInstance().getMarketProperty(channel, app.getMarketKey(), key);
    }

    /**
     * looks up the specified key of the current app for the given channel.
     */
    private static String lookupGlobalUrl(StoreChannel channel, ConfigKey key) {
        return AppConfig.getInstance().getProperty(channel, key);
    }

    private static boolean hasPlayStore(Context ctx) {
        // Presence of this package decides whether the PLAY channel is consulted in the lookups.
        return isPackageInstalled(ctx, "com.android.vending");
    }
    
    
    /**
     * Counts an app as installed when any of its package variants is present. EVERNOTE also
     * matches EVERNOTE_WORLD's package, and SKITCH also matches SKITCHDEV and SKITCHBETA; other
     * entries check only their own package.
     */
    public static boolean isAppInstalled(Context ctx, AppRegistry app) {
    	boolean res = false;
    	if(app == AppRegistry.EVERNOTE) {
    		res = isPackageInstalled(ctx, app.getPackageName()) 
    				|| isPackageInstalled(ctx, AppRegistry.EVERNOTE_WORLD.getPackageName());
    	} else if(app == AppRegistry.SKITCH) {
    		res = isPackageInstalled(ctx, app.getPackageName())
    				|| isPackageInstalled(ctx, AppRegistry.SKITCHDEV.getPackageName())
    				|| isPackageInstalled(ctx, AppRegistry.SKITCHBETA.getPackageName());
    	} else {
    		res = isPackageInstalled(ctx, app.getPackageName());
    	}
    	return res;
    }

    /**
     * Checks whether a package is installed.
     * 
     * @param context - context
     * @param packageName - thing to check for
     * @return true if the package is installed
     */
    private static boolean isPackageInstalled(final Context context, final String packageName) {
        boolean res = false;
        final PackageManager pm = context.getPackageManager();
        try {
            // Absence is detected through the NameNotFoundException that getPackageInfo throws;
            // flags 0 asks for no extra package details.
            pm.getPackageInfo(packageName, 0);
            Log.d("MarketUtils", "isPackageInstalled() - " + packageName + " is installed");
            res = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("MarketUtils", "isPackageInstalled() - " + packageName + " is not installed");
        }
        return res;
    }

    /**
     * A substring match on the running package name, so any package name containing
     * EVERNOTE_WORLD's package name counts.
     */
    private static boolean isEvernoteWorld(Context ctx) {
        final String pkg = ctx.getPackageName();
        return pkg != null && pkg.contains(AppRegistry.EVERNOTE_WORLD.getPackageName());
    }

    /**
     * Checks the network country ISO, then the SIM country ISO, returning true at the first one
     * equal to CN, ignoring case. Only when both are empty or TelephonyManager is missing does it
     * reverse-geocode the last known location from the best enabled provider. Every failure along
     * the way ends in false.
     */
    public static boolean isInChina(Context ctx) {
        Log.d("MarketUtils", "isInChina()");
        boolean attemptedCheck = false;

        TelephonyManager tm = null;

        try {
            tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            Log.e("MarketUtils", "error getting TelephonyManager", e);
        }

        if (tm != null) {
            // check network country
            String country = tm.getNetworkCountryIso();
            Log.d("MarketUtils", "isInChina() - network country iso: " + country);
            // A non-empty code other than CN marks the check as attempted, which skips the
            // location fallback later; for example, network us with an empty SIM code returns
            // false without reading location.
            if (!TextUtils.isEmpty(country)) {
                if (country.equalsIgnoreCase("CN"))
                    return true;
                else
                    attemptedCheck = true;
            }

            // check sim provider
            country = tm.getSimCountryIso();
            Log.d("MarketUtils", "isInChina() - sim country iso: " + country);
            if (!TextUtils.isEmpty(country)) {
                if (country.equalsIgnoreCase("CN"))
                    return true;
                else
                    attemptedCheck = true;
            }
        }

        // if we couldn't determine using network country or sim provider, then
        // use location
        if (!attemptedCheck) {
            try {
                Log.d("MarketUtils", "isInChina() - get country using location");

                LocationManager locManager = null;
                try {
                    locManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                } catch (Exception e) {
                    Log.e("MarketUtils", "error getting LocationManager", e);
                }

                if (locManager == null) {
                    Log.e("MarketUtils", "isInChina() - couldn't get LocationManager");
                } else {
                    // true limits the choice to enabled providers; getLastKnownLocation returns a
                    // cached fix and does not request a new one.
                    final String bestProvider = locManager.getBestProvider(new Criteria(), true);
                    if (bestProvider == null) {
                        Log.e("MarketUtils", "isInChina() - bestProvider returned null");
                    } else {
                        final Location lastKnownLocation = locManager.getLastKnownLocation(bestProvider);
                        if (lastKnownLocation == null) {
                            Log.e("MarketUtils", "isInChina() - lastKnownLocation returned null");
                        } else {
                            // get location
                            final Geocoder geo = new Geocoder(ctx);
                            // getFromLocation blocks while it resolves and may throw IOException,
                            // which the outer catch turns into false; only one address is
                            // requested.
                            final List<Address> addresses = geo.getFromLocation(
                                    lastKnownLocation.getLatitude(),
                                    lastKnownLocation.getLongitude(), 1);

                            if (addresses != null && addresses.size() > 0) {
                                final Address address = addresses.get(0);
                                final String country = address.getCountryCode();
                                Log.d("MarketUtils", "isInChina() - location country code: " + country);
                                if ("CN".equalsIgnoreCase(country))
                                    return true;
                            } else {
                                Log.d("MarketUtils", "couldn't get a location");
                            }
                        }
                    }
                }
            } catch (Exception e) {
            	Log.e("MarketUtils", "isInChina() - Error getting location", e);
            }
        }

        return false;
    }
}
