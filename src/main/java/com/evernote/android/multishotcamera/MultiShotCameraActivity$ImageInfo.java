package com.evernote.android.multishotcamera;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One thumbnail entry: its saved image set, id and bitmap. It is ordered by id for the returned
 * result.
 */
public class MultiShotCameraActivity$ImageInfo implements Parcelable , Comparable {

    ImageUtil$ImageSet imageSet;

    public Long id;

    private Bitmap bitmap;

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final Long getId() {
        return id;
    }

    public final ImageUtil$ImageSet getImageSet() {
        return imageSet;
    }

    public final void setImageSet(ImageUtil$ImageSet imageSet) {
        this.imageSet = imageSet;
    }

    /**
     * Equality compares id, image set and bitmap, while compareTo looks only at id.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MultiShotCameraActivity$ImageInfo imageInfo = (MultiShotCameraActivity$ImageInfo) o;

        if (id != null ? !id.equals(imageInfo.id) : imageInfo.id != null) {
            return false;
        }
        if (imageSet != null ? !imageSet.equals(imageInfo.imageSet)
                : imageInfo.imageSet != null) {
            return false;
        }
        if (bitmap != null ? !bitmap.equals(imageInfo.bitmap)
                : imageInfo.bitmap != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = imageSet != null ? imageSet.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (bitmap != null ? bitmap.hashCode() : 0);
        return result;
    }

    public MultiShotCameraActivity$ImageInfo(final ImageUtil$ImageSet imageSet, final Bitmap bitmap,
            final Long id) {
        this.imageSet = imageSet;
        this.id = id;
        this.bitmap = bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeParcelable(imageSet, 0);
        parcel.writeLong(id.longValue());
        bitmap.writeToParcel(parcel, 0);
    }

    public static final Parcelable.Creator CREATOR = new ImageInfoCreator();

    @Override
    public int compareTo(Object another) {
        return compareById((MultiShotCameraActivity$ImageInfo) another);
    }

    /**
     * Ascending id. A null argument compares as equal.
     */
    private int compareById(MultiShotCameraActivity$ImageInfo another) {
        return (another == null) ? 0 : Double.compare(id.longValue(), another.getId().longValue());
    }

}
