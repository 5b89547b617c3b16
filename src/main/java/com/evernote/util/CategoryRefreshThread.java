/*
 * Runs a category download off the calling thread and clears the in-progress flag whatever the
 * outcome. It replaces the shared cuisine map under its lock only when the download produced a
 * map.
 */
package com.evernote.util;

import android.util.Log;

import java.util.HashMap;

final class CategoryRefreshThread extends Thread {

	@Override
	public final void run() {
		Log.d("Cuisines","need to update foursquare cached categories");
		HashMap latestCategories = CuisineManager.downloadFourSquareCuisines();
		CuisineManager.downloadInProgress = false;
		if (latestCategories != null) {
			synchronized (CuisineManager.cuisinesLock) {
				CuisineManager.cuisines = latestCategories;
			}
		}
	}

}
