/*
 * Base for camera settings. The constructor reads the preference key from index 0 of a styled
 * attribute array. getPreferences fetches the shared preference store on its first call and caches
 * it. Subclasses define invalidate to drop their cached values.
 */
package com.evernote.android.multishotcamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public abstract class CameraPreference {

	private final String key;

	private final Context context;

	private SharedPreferences preferences;

	public CameraPreference(Context aContext, AttributeSet attrs) {

		context = aContext;

		final TypedArray a = aContext.obtainStyledAttributes(attrs,
				StyleableIds.thirdArray, 0, 0);

		key = a.getString(0);
		a.recycle();
	}

	public abstract void invalidate();

	public final String getKey() {
		return key;
	}

	public final SharedPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferenceRouter.getSharedPreferences(context);
		}
		return preferences;
	}

}
