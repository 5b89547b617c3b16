/*
 * Makes android.graphics.Point travel in a parcel by adding a CREATOR and a constructor that reads
 * from a parcel. Point's own readFromParcel and writeToParcel carry x then y.
 */
package com.evernote.food.photo;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Point that can cross the photo service's binder.
 */
public final class ParcelablePoint extends Point implements Parcelable
{
    /**
     * Parcelable types must expose a static CREATOR for the receiving side to rebuild instances.
     */
    public static final Parcelable.Creator CREATOR = new ParcelablePointCreator();

    public ParcelablePoint()
    {
    }

    public ParcelablePoint(Parcel in)
    {
        // Uses Point.readFromParcel, which reads x then y, matching Point's writeToParcel.
        readFromParcel(in);
    }
}
