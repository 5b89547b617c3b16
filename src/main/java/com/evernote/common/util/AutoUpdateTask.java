/*
 * Runnable that runs AutoUpdater.checkAutoUpdate on the application context with the status-bar
 * drawable as the notification icon.
 */
package com.evernote.common.util;

import android.content.Context;

import com.evernote.food.R;

final class AutoUpdateTask implements Runnable {

  final Context context;
	final int icon;

  AutoUpdateTask(final Context context, final int icon) {

    this.context = context;
    this.icon = R.drawable.ic_statusbar;
  }

  @Override
  public final void run() {
		AutoUpdater.checkAutoUpdate(this.context.getApplicationContext(), this.icon);
  }

}
