/*
 * A list-style camera setting. Parallel arrays of display entries and stored entry values come
 * from styled attributes. The current value is read lazily from shared preferences and cached
 * until invalidate, and setValueIndex writes a chosen entry value back. The filtering methods
 * shrink both arrays together, keeping index i of each paired.
 */
package com.evernote.android.multishotcamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class ListPreference extends CameraPreference {

	private final String TAG = "ListPreference";
	private final String preferenceKey; 

	// entries are the display strings for list items
	private CharSequence[] entries;

	// entry values are the stored key strings for list items
	private CharSequence[] entryValues;

	// default values
	private final CharSequence[] defaultValues;

	private String value;
	private boolean loaded = false;

	/**
	 * Construct a ListPreference object.
	 * 
	 * @param context
	 * @param attrs
	 */
	public ListPreference( Context context, AttributeSet attrs) {
		super( context, attrs);

		final TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.firstArray, 0, 0);

		preferenceKey = (String) DisplayUtil.checkNotNull( a.getString(0));
		
		// Attribute index 1 may hold either a reference to a string array of fallback defaults or
		// one literal string. A literal string is wrapped in a one-element array so
		// findDefaultValue can treat both cases alike.
		final TypedValue tv = a.peekValue(1);
		
		if (tv != null && tv.type == TypedValue.TYPE_REFERENCE) {
			defaultValues = a.getTextArray(1);
		} else{
			defaultValues  = new CharSequence[1];
			defaultValues[0] = a.getString(1);
		}
		
		// Attribute 3 supplies the display entries and attribute 2 the stored values; a missing
		// array becomes empty rather than null.
		setEntries( a.getTextArray(3));
		setEntryValues( a.getTextArray(2));

		a.recycle();

	}

	public final String getPreferenceKey() {
		return preferenceKey;
	}

	public final CharSequence[] getEntries() {
		return entries;
	}

	public final CharSequence[] getEntryValues() {
		return entryValues;
	}

	public final void setEntries(CharSequence[] entries) {
		this.entries = ((entries == null) ? new CharSequence[0] : entries);
	}

	public final void setEntryValues(CharSequence[] entryValues) {
		this.entryValues = ((entryValues == null) ? new CharSequence[0] : entryValues);
	}



	
	/**
	 * Access the value of this preference.
	 */
	public String getValue() {
		// The first call after construction or invalidate reads the stored string, falling back to
		// the first default that is a real entry value. Later calls return the cached value
		// without touching storage.
		if (!loaded) {
			value = getPreferences().getString(preferenceKey, findDefaultValue());
			loaded = true;
		}

		return value;
	}


	/**
	 * Defaults are tried in declared order and the first one present among the entry values wins.
	 * For example, defaults {"auto","on"} with entry values {"on","off"} give "on". Null means
	 * none matched.
	 */
	private String findDefaultValue() {
		for (int i = 0; i < defaultValues.length; ++i) {
			for (int j = 0; j < entryValues.length; ++j) {
				if (entryValues[j].equals(defaultValues[i])) {
					return defaultValues[i].toString();
				}
			}
		}
		return null;
	}
	
	/**
	 * Set the current value of this preference.
	 */
	private void setValue( String value) {

		// Only one of the entry values is accepted; any other value throws before the cache or
		// storage changes.
		final int index = findIndexOfValue(value);
		if (index < 0) {
			throw new IllegalArgumentException();
		}

		this.value = value;

		persistString(value);
	}


	public final void setValueIndex(int index) {
		setValue(entryValues[index].toString());
	}

	public final int findIndexOfValue(String value) {
		for (int i = 0, n = entryValues.length; i < n; ++i) {
			if (DisplayUtil.objectsEqual( entryValues[i], value)) {
				return i;
			}
		}
		return -1;
	}

	private void persistString( String value) {
	    SharedPreferences sharedPrefs = getPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        
        editor.putString( preferenceKey, value);
        
        // commit writes synchronously, so the stored value is in place when setValue returns.
        editor.commit();
	}

	@Override
	public final void invalidate() {
		loaded = false;
	}

	public void retainEntries(List keys) {
		final ArrayList newEntries = new ArrayList();
		final ArrayList newEntryValues = new ArrayList();

		// keep only the entries whose keys are in the list
		for (int i = 0, n = entryValues.length; i < n; ++i) {
			if (keys.indexOf(entryValues[i].toString()) >= 0) {
				newEntries.add(entries[i]);
				newEntryValues.add(entryValues[i]);
			}
		}

		final int size = newEntries.size();
		entries = (CharSequence[]) newEntries.toArray(new CharSequence[size]);
		entryValues = (CharSequence[]) newEntryValues
				.toArray(new CharSequence[size]);
	}

	public final void removeEntries(List keys) {
		final ArrayList newEntries = new ArrayList();
		final ArrayList newEntryValues = new ArrayList();

		// remove all entries whose keys ARE in the list
		for (int i = 0, n = entryValues.length; i < n; ++i) {
			if (keys.indexOf(entryValues[i].toString()) < 0) {
				newEntries.add(entries[i]);
				newEntryValues.add(entryValues[i]);
			}
		}

		// Unlike retainEntries, removing every entry leaves the old arrays in place, so the list
		// never becomes empty through this method.
		final int size = newEntries.size();
		if (size > 0) {
			entries = (CharSequence[]) newEntries.toArray(new CharSequence[size]);
			entryValues = (CharSequence[]) newEntryValues.toArray(new CharSequence[size]);
		}
	}

	/**
	 * Debug method
	 */
	public final void dumpState() {
		Log.v(TAG, "Preference key=" + getPreferenceKey() + ". value="
				+ getValue());

		final int nEntryValues = entryValues.length;
		for (int i = 0; i < nEntryValues; i++) {
			Log.v(TAG, "entryValues[" + i + "]=" + entryValues[i]);
		}
	}

	public final void filterBySize(ImageUtil.ImageSize sizeLimit) {
		final ArrayList newEntries = new ArrayList();
		final ArrayList newEntryValues = new ArrayList();

		// keep entries ("WxH") at least as large as the limit with a 4:3 aspect ratio
		for (int i = 0, n = entryValues.length; i < n; ++i) {
			// Each entry value must be "WxH"; a value without an "x" or with non-numeric parts
			// makes the parsing throw. Against a 1280x960 limit, "1600x1200" stays, since 1920000
			// is at least 1228800 and 1.333 is within 0.1 of 4/3. "1920x1080" passes the area
			// check, but its 1.78 ratio drops it.
			String entry = entryValues[i].toString();
			int x = Integer.parseInt(entry.substring(0, entry.indexOf("x")));
			int y = Integer.parseInt(entry.substring(entry.indexOf("x") + 1));

			if (x * y >= sizeLimit.width * sizeLimit.height) {
				double aspect = (double) x / y;
				if (Math.abs(aspect - (double) 4 / 3) > .1) {
					Log.d(TAG, "filter aspect ratio: " + aspect + " width: "
							+ x + " height: " + y);
				} else {
					newEntries.add(entries[i]);
					newEntryValues.add(entryValues[i]);
				}
			}
		}

		final int size = newEntries.size();

		entries = (CharSequence[]) newEntries.toArray(new CharSequence[size]);
		entryValues = (CharSequence[]) newEntryValues
				.toArray(new CharSequence[size]);
	}



}
