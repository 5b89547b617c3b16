/*
 * Runs the direct-download fallback for the current app away from the calling thread.
 */
package com.evernote.util;

import android.content.Context;

final class UpdateCurrentAppThread extends Thread {

	final Context context;

	UpdateCurrentAppThread(Context ctx) {
		context = ctx;
	}

	@Override
	public void run() {
		MarketUtils.downloadDirectly(context, MarketUtils.getCurrentApp());
	}
}
