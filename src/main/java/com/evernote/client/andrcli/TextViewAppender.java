/*
 * Runnable meant to be posted to the UI thread, since a TextView may only be changed there. A null
 * text makes it a pure redraw request.
 */
package com.evernote.client.andrcli;

import android.widget.TextView;

/**
 * Appends text to the console view on the UI thread; a flush redraws the view.
 */
final class TextViewAppender implements Runnable {
	private final TextView view;
	private final String text;
	private final boolean flush;

	TextViewAppender(TextView view, String text, boolean flush) {
		this.view = view;
		this.text = text;
		this.flush = flush;
	}

	@Override
	public void run() {
		if (text != null)
			view.append(text);
		if (flush)
			view.invalidate();
	}
}
