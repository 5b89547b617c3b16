/*
 * Holds three layout resource ids as constants assigned in a static initializer.
 */
package com.evernote.common.res;

public final class LayoutIds {

	public static final int firstLayoutId;
	public static final int secondLayoutId;
	public static final int thirdLayoutId;

	static {
		firstLayoutId = 2131165192;
		secondLayoutId = 2131165191;
		thirdLayoutId = 2131165184;
	}
}
