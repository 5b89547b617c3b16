/*
 * Exposes the status-bar drawable resource id, which AutoUpdater uses as its fallback notification
 * icon.
 */
package com.evernote.common.res;

import com.evernote.food.R;

public final class StatusBarIcons {

	public static final int statusBarIcon;

	static {
		statusBarIcon = R.drawable.ic_statusbar;
	}
}
