package com.evernote.common.res;

public final class UpdateStrings {

	public static final int updateTickerFormat;
	public static final int updateTitleText;
	public static final int updateBodyText;

	static {
		updateTickerFormat = 2131230722;
		updateTitleText = 2131230726;
		updateBodyText = 2131230725;
	}
}
