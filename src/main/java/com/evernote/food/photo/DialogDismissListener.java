/*
 * Dialog button handler that dismisses its dialog, then asks the owning activity to open the
 * device gallery.
 */
package com.evernote.food.photo;

import android.content.DialogInterface;

final class DialogDismissListener implements android.content.DialogInterface.OnClickListener
{
	final SelectPhotosActivity activity;

	DialogDismissListener(SelectPhotosActivity s) {
		activity = s;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.openDeviceGallery();
	}
}
