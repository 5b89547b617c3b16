package com.evernote.android.multishotcamera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Association of a thumbnail path with a size.
 *
 */
public class ImageUtil$Thumbnail implements Parcelable {
	public ImageUtil$ImageSize size;
	
	public String path;
	
	public ImageUtil$Thumbnail(ImageUtil$ImageSize size, String path) {
		this.size = size;
		this.path = path;
	}
	
	public ImageUtil$Thumbnail(Parcel parcel) {
		// writeParcelable stores the class name before the fields, so reading needs a class loader
		// that can resolve ImageSize. size is read before path, matching writeToParcel.
		size = (ImageUtil$ImageSize) parcel.readParcelable(ImageUtil$ImageSize.class.getClassLoader());
		path = parcel.readString();
	}
	
	@Override
	public String toString() {
		return "Thumbnail {" + size + ", " + path + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(size, 0);
		dest.writeString(path);
	}
	
	public static final Parcelable.Creator CREATOR
	= new ThumbnailCreator();
}
