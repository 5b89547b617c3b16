/*
 * Parcelable creator for SectionPlaceInfo. createFromParcel passes the parcel to its parcel
 * constructor, and newArray returns an empty array of the given size.
 */
package com.evernote.food.restaurants;

import android.os.Parcel;
import android.os.Parcelable;

final class SectionPlaceInfoCreator implements Parcelable.Creator<SectionPlaceInfo>
{
  public final SectionPlaceInfo createFromParcel(Parcel source)
  {
    return new SectionPlaceInfo(source);
  }

  public final SectionPlaceInfo[] newArray(int size)
  {
    return new SectionPlaceInfo[size];
  }
}
