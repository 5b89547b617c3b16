package com.evernote.android.multishotcamera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simple class to contain the width and height of a size.
 *
 */
public class ImageUtil$ImageSize implements Parcelable {
	public int width;
	public int height;
	
	public ImageUtil$ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Reads width then height, the order writeToParcel writes them.
	 */
	public ImageUtil$ImageSize(Parcel parcel) {
		width = parcel.readInt();
		height = parcel.readInt();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;

		ImageUtil$ImageSize that = (ImageUtil$ImageSize) other;

		if (height != that.height) return false;
		if (width != that.width) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = width;
		result = 31 * result + height;
		return result;
	}
	
	@Override
	public String toString() {
		// This text becomes part of thumbnail file names in ImageUtil.generateImage, so changing
		// it changes the names of new files.
		return "ImageSize {" + width + "x" + height + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(width);
		dest.writeInt(height);
	}
	
	public static final Parcelable.Creator CREATOR
	= new ImageSizeCreator();	
}
