/*
 * Sends console text to one static TextView chosen by setView, posting each piece to the view's UI
 * thread so callers on other threads can write. Until a view is set, text goes to the debug log
 * instead.
 */
package com.evernote.client.andrcli;

import android.util.Log;
import android.widget.TextView;

public final class AltOutputWriter {
	private static TextView view = null;
	
	public static void setView(TextView view) {
		AltOutputWriter.view = view;
	}
	
	public static void println(String msg) {
		if (view == null) {
			Log.d("AltOutputWriter", msg);	// No where else to go
			return;
		}
		view.post(new TextViewAppender(view, msg + "\n", false));
	}
	public static void printf(String fmt, Object... args) {
		String msg = String.format(fmt, args);
		if (view == null) {
			Log.d("AltOutputWriter", msg);	// No where else to go
			return;
		}
		view.post(new TextViewAppender(view, msg, false));
	}

	public static void flush() {
		if (view == null) {
			Log.e("AltOutputWriter", "Did not initialize AltOutputWriter!");
			return;
		}

		// Posts an entry with no text and the final flag set, unlike the appends above.
		view.post(new TextViewAppender(view, null, true));
	}
}
