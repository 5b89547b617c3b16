/*
 * Click handler for the gallery control: the first click ever stores a flag in the default shared
 * preferences and shows the gallery dialog, and later clicks open the device gallery directly.
 */
package com.evernote.food.photo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class GallerySettingClickListener implements View.OnClickListener
{
	final SelectPhotosActivity activity;

	GallerySettingClickListener(SelectPhotosActivity owner) {
		activity = owner;
	}

	@Override
	public final void onClick(View v)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		if (!sp.getBoolean("DeviceGallerySettingShown", false))
		{
			sp.edit().putBoolean("DeviceGallerySettingShown", true).commit();
			activity.showGalleryDialog();
		}
		else {
			activity.openDeviceGallery();
		}

	}
}
