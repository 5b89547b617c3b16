/*
 * Runs on its own thread to choose which app entry to send the user to, then opens that entry's
 * store page or falls back to a direct download. For the EVERNOTE entry it prefers EVERNOTE_WORLD
 * when that is installed. When neither is installed and isInChina is true, it opens the
 * RELEASE-channel PRODUCT_URI, favouring the EVERNOTE_WORLD one. Otherwise MarketUtils.lookupUrl
 * resolves a PRODUCT_URI across channels, and an empty result hands over to
 * MarketUtils.downloadDirectly.
 */
package com.evernote.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.config.ConfigKey;
import com.evernote.config.StoreChannel;

final class InstallAppThread extends Thread {

	final AppRegistry app;
	final Context context;

	InstallAppThread(AppRegistry app, Context ctx) {
		this.app = app;
		this.context = ctx;
	}

	@Override
	public final void run() {
		AppRegistry currentApp = app;
		Log.i("MarketUtils", "installApp app="
				+ currentApp.toString());
		// Only the EVERNOTE entry gets the substitution logic; every other entry goes straight to
		// the general lookup below.
		if (currentApp == AppRegistry.EVERNOTE) {
			String lookupUrl;
			// use Evernote World if it is installed
			if (MarketUtils.isAppInstalled(context, AppRegistry.EVERNOTE_WORLD)) {
				currentApp = AppRegistry.EVERNOTE_WORLD;
			} else {
				// check if Evernote is already installed
				if (MarketUtils.isAppInstalled(context, AppRegistry.EVERNOTE)) {
					// EVERNOTE_WORLD was ruled out above, so isAppInstalled is true here only when
					// the plain EVERNOTE package is present.
					currentApp = AppRegistry.EVERNOTE;
				} else {
					// isInChina may reverse-geocode the last known location, which blocks this
					// worker thread.
					boolean inChina = MarketUtils.isInChina(context);
					Log.i("MarketUtils",
							"installApp app=" + currentApp.toString() + " inChina=" + inChina);
					// in China, open the release product link, preferring the Evernote World one
					if (inChina) {
						lookupUrl = MarketUtils.lookupChannelUrl(StoreChannel.RELEASE,
								AppRegistry.EVERNOTE, ConfigKey.PRODUCT_URI);
						if (!TextUtils.isEmpty(lookupUrl)) {
							String worldUrl = MarketUtils.lookupChannelUrl(StoreChannel.RELEASE,
									AppRegistry.EVERNOTE_WORLD, ConfigKey.PRODUCT_URI);
							if (!TextUtils.isEmpty(worldUrl)) {
								MarketUtils.sendViewIntent(context, worldUrl);
							} else {
								MarketUtils.sendViewIntent(context, lookupUrl);
							}
							return;
						}
						// Without a RELEASE product URI for EVERNOTE, the general lookup below
						// runs for EVERNOTE_WORLD instead.
						currentApp = AppRegistry.EVERNOTE_WORLD;
					}
				}
			}
		}

		String lookupUrl = MarketUtils.lookupUrl(context, currentApp,
				ConfigKey.PRODUCT_URI);
		if (!TextUtils.isEmpty(lookupUrl)) {
			MarketUtils.sendViewIntent(context, lookupUrl);
		} else {
			MarketUtils.downloadDirectly(context, currentApp);
		}
	}
}
