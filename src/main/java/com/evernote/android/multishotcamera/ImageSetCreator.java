/*
 * Rebuilds an ImageUtil.ImageSet from a parcel and creates typed arrays of it.
 */
package com.evernote.android.multishotcamera;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

final class ImageSetCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		ImageUtil.ImageSet obj = new ImageUtil.ImageSet();

		obj.fullSizedPath = source.readString();
		obj.fullSizeRawPath = source.readString();
		source.readTypedList(obj.thumbnails, ImageUtil.Thumbnail.CREATOR);
		// A positive int marks that a Uri follows and sets contentUriFlag. Otherwise nothing more
		// is read, and contentUri is left as constructed.
		if (source.readInt() > 0) {
			obj.contentUriFlag = 1;
			obj.contentUri = Uri.CREATOR.createFromParcel(source);
		}
		return obj;
	}

	@Override
	public final Object[] newArray(int size) {
		return new ImageUtil.ImageSet[size];
	}
}
