/*
 * Parcelable creator for ImageUtil.ImageSize that leaves unpacking to the ImageSize constructor
 * taking a Parcel. newArray returns typed arrays.
 */
package com.evernote.android.multishotcamera;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageSizeCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new ImageUtil.ImageSize(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ImageUtil.ImageSize[size];
	}
}
