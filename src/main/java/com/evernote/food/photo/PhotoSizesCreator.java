/*
 * Rebuilds PhotoSizes objects from a Parcel through the PhotoSizes(Parcel) constructor, letting
 * size settings pass between components.
 */
package com.evernote.food.photo;

import android.os.Parcel;
import android.os.Parcelable;

final class PhotoSizesCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return PhotoSizesCreator.fromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return PhotoSizesCreator.newPhotoSizesArray(size);
    }

    private static PhotoSizes fromParcel(Parcel parcel) {
        PhotoSizes sizes;

        sizes = new PhotoSizes(parcel);
        return sizes;
    }

    private static PhotoSizes[] newPhotoSizesArray(int size) {
        return new PhotoSizes[size];
    }
}
