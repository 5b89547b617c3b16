/*
 * Rebuilds a PlaceSuggestion from a parcel through its Parcel constructor, and allocates typed
 * arrays for the framework.
 */
package com.evernote.food.adapters;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaceSuggestionCreator implements Parcelable.Creator<PlaceSuggestion>
{
  public final PlaceSuggestion createFromParcel(Parcel source)
  {
    return new PlaceSuggestion(source);
  }

  public final PlaceSuggestion[] newArray(int size)
  {
    // Every slot starts as null for the caller to fill.
    return new PlaceSuggestion[size];
  }
}
