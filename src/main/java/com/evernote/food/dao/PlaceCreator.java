/*
 * Builds Place objects for Android's Parcelable machinery, either one from a parcel or an empty
 * array of a given size.
 */
package com.evernote.food.dao;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaceCreator implements Parcelable.Creator<Place>
{
  public final Place createFromParcel(Parcel source)
  {
    return new Place(source, (byte) 0);
  }

  public final Place[] newArray(int size)
  {
    return new Place[size];
  }
}
