/*
 * A Parcelable.Creator for ParcelablePoint. createFromParcel builds a point through the
 * ParcelablePoint(Parcel) constructor. newArray returns a ParcelablePoint array of the requested
 * size.
 */
package com.evernote.food.photo;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelablePointCreator implements Parcelable.Creator 
{
    @Override
    public final Object createFromParcel(Parcel in)
    {
        return ParcelablePointCreator.readPoint(in);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return ParcelablePointCreator.newPointArray(size);
    }

    private static ParcelablePoint readPoint(Parcel in)
    {
        ParcelablePoint point = new ParcelablePoint(in);
        return point;
    }

    private static ParcelablePoint[] newPointArray(int size) 
    {
        return new ParcelablePoint[size];
    }
}
