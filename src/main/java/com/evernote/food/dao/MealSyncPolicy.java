/*
 * Takes delays from a fixed table indexed by retry count, and allows retries only while
 * SyncUtils.canSync returns true.
 */
package com.evernote.food.dao;

import android.content.Context;

import com.evernote.client.sync.api.RetryPolicy;
import com.evernote.util.SyncUtils;

final class MealSyncPolicy implements RetryPolicy {
	private static final int[] RETRY_DELAYS = new int[] {1, 1, 10, 60, 360};

	private final Context context;
	
	MealSyncPolicy(Context context) {
		this.context = context.getApplicationContext();
	}
	
	@Override
	public final int nextDelay(int retries) {
		// Past the end of the table the last entry repeats: retries 2 gives 10, and retries 9
		// gives 360.
		if (retries < MealSyncPolicy.RETRY_DELAYS.length)
			return MealSyncPolicy.RETRY_DELAYS[retries];
		return MealSyncPolicy.RETRY_DELAYS[MealSyncPolicy.RETRY_DELAYS.length - 1];
	}

	@Override
	public final boolean shouldRetry() {
		return SyncUtils.canSync(this.context);
	}
}
