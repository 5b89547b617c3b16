/*
 * A setting that holds child settings in insertion order. invalidate forwards to every child, and
 * findPreference searches the children depth-first, descending into nested groups, for a list
 * preference whose preference key matches.
 */
package com.evernote.android.multishotcamera;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;

public class PreferenceGroup extends CameraPreference {
    private ArrayList preferences2 = new ArrayList();

	public PreferenceGroup(Context aContext, AttributeSet attrs) {
		super(aContext,attrs);
	}

    public final void addPreference(final CameraPreference preference) {
        preferences2.add(preference);
    }

    public final void removePreference(final int index) {
        preferences2.remove(index);
    }

    public final CameraPreference getPreference( final int index) {
        return (CameraPreference)preferences2.get(index);
    }

    public final int getPreferenceCount() {
        return preferences2.size();
    }

	@Override
	public final void invalidate() {
		final Iterator it = preferences2.iterator();
		while (it.hasNext()) {
			final CameraPreference pref = (CameraPreference) it.next();
			pref.invalidate();
		}

	}

	/**
	 * Matching uses getPreferenceKey, which the list preference reads from its own attribute, not
	 * the base key. The first match in child order wins, and null means no list preference at any
	 * depth has the key.
	 */
	public final ListPreference findPreference(final String key) {
		final Iterator it = preferences2.iterator();
		while (it.hasNext()) {
			final CameraPreference pref = (CameraPreference) it.next();
			ListPreference listPref;
			if (pref instanceof ListPreference) {
				listPref = (ListPreference) pref;
				if (listPref.getPreferenceKey().equals(key))
					return listPref;
			} else if (pref instanceof PreferenceGroup) {
				final PreferenceGroup group = (PreferenceGroup) pref;
				listPref = group.findPreference(key);

				if (listPref != null)
					return listPref;
			}

		}
		return null;
	}

}
