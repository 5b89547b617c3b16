/*
 * A SyncManager for meals whose retry behaviour comes from a MealSyncPolicy.
 */
package com.evernote.food.dao;

import android.content.Context;

import com.evernote.client.sync.api.SyncManager;

public final class MealSyncManager extends SyncManager {
	public MealSyncManager(Context context) {
		super(context, new MealSyncPolicy(context));
	}
}
