/*
 * Exposes string resource ids for update notifications; AutoUpdater fills the ticker format and
 * uses the body text when it posts an update notice.
 */
package com.evernote.common.res;

import com.evernote.food.R;

public final class UpdateStrings {

	public static final int updateTickerFormat;
	public static final int updateTitleText;
	public static final int updateBodyText;

	static {
		updateTickerFormat = R.string.update_ticker_format;
		updateTitleText = R.string.update_title_text;
		updateBodyText = R.string.update_body_text;
	}
}
