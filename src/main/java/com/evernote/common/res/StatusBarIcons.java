package com.evernote.common.res;

public final class StatusBarIcons {

	public static final int statusBarIcon;

	static {
		statusBarIcon = 2130837716;
	}
}
