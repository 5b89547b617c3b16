/*
 * Carries six pixel sizes between processes as a Parcelable. writeToParcel writes six ints and the
 * Parcel constructor reads them back in the same order. CREATOR rebuilds instances on the
 * receiving side.
 */
package com.evernote.food.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PhotoSizer's sizes, carried to the photo service.
 */
public final class PhotoSizes implements Parcelable
{
    public static final Parcelable.Creator CREATOR = new PhotoSizesCreator();

    /**
     * All six sizes are 0 until set, both after the no-argument constructor and in a parcel that
     * wrote zeros.
     */
    public int fullImageSize;
    public int mediumImageSize;
    public int smallImageSize;
    public int fitWidthSize;
    public int thumbnailSize;
    public int wideThumbnailSize;

    public PhotoSizes()
    {
    }

    public PhotoSizes(Parcel in)
    {
        // The read order must stay identical to the write order in writeToParcel, since the fields
        // are positional ints. Reordering either side would swap sizes without any error.
        fullImageSize = in.readInt();
        mediumImageSize = in.readInt();
        smallImageSize = in.readInt();
        fitWidthSize = in.readInt();
        thumbnailSize = in.readInt();
        wideThumbnailSize = in.readInt();
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are carried, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(fullImageSize);
        out.writeInt(mediumImageSize);
        out.writeInt(smallImageSize);
        out.writeInt(fitWidthSize);
        out.writeInt(thumbnailSize);
        out.writeInt(wideThumbnailSize);
    }
}
