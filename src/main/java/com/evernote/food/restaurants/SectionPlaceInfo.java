/*
 * Holds two lists of place suggestions, a primary and a fallback, plus a flag choosing which one
 * getSuggestions returns, and carries all three across a Parcel. A new instance starts with empty
 * lists and the fallback active; selectPrimary switches over, and clearSuggestions empties both
 * and switches back.
 */
package com.evernote.food.restaurants;

import android.os.Parcel;
import android.os.Parcelable;

import com.evernote.food.adapters.PlaceSuggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Very lightweight wrapper for a pair of lists of place suggestions
 */
public class SectionPlaceInfo implements Parcelable 
{
  List suggestions;
  List fallbackSuggestions;

  // toggle between the two lists
  private boolean primaryActive;
  
  
  public SectionPlaceInfo() 
  {
    suggestions = new ArrayList();
    fallbackSuggestions = new ArrayList();
  }
  
  public SectionPlaceInfo(Parcel parcel) 
  {
    suggestions = new ArrayList();
    fallbackSuggestions = new ArrayList();
    
    PlaceSuggestion[] values;
    boolean mask[] = new boolean[2];
    
    // The read order must mirror writeToParcel: the presence mask, then each present list's size
    // and items, then the flag.
    parcel.readBooleanArray(mask);
    
    if(mask[0]) {
      // The count is read first so the array has the exact length that readTypedArray fills.
      values = new PlaceSuggestion[ parcel.readInt() ];
      parcel.readTypedArray(values, PlaceSuggestion.CREATOR);
      
      suggestions = new ArrayList(values.length);
      for(PlaceSuggestion ps : values) {
        suggestions.add(ps);
      }
    }

    if(mask[1]) {
      values = new PlaceSuggestion[ parcel.readInt() ];
      parcel.readTypedArray(values, PlaceSuggestion.CREATOR);
      
      fallbackSuggestions = new ArrayList(values.length);
      for(PlaceSuggestion ps : values) {
        fallbackSuggestions.add(ps);
      }
    }
    
    primaryActive = (parcel.readInt() == 1);
  }
  
  
  public final List getSuggestions()
  {
    return primaryActive ? suggestions : fallbackSuggestions;
  }
  
  public final void selectPrimary()
  {
    primaryActive= true;
  }

  public final boolean hasMorePrimary()
  {
    // Example: with the fallback active, 5 primary items and 3 fallback items, this gives true;
    // once selectPrimary runs, it is always false.
    return !primaryActive && suggestions.size() > fallbackSuggestions.size();
  }

  public final boolean isPrimaryEmpty()
  {
    return suggestions.isEmpty();
  }
  
  
  public final void clearSuggestions()
  {
    suggestions.clear();
    fallbackSuggestions.clear();
    primaryActive = false;
  }
  
  
  @Override
  public int describeContents() 
  {
    return 0;
  }

  
  @Override
  public void writeToParcel(Parcel parcel, int flags) 
  {
    // Each list is preceded by a presence flag, so a null list can be written and is read back as
    // an empty one.
    parcel.writeBooleanArray(new boolean [] {
       suggestions != null, fallbackSuggestions != null   
    });
    
    if(suggestions != null) {
      parcel.writeInt( suggestions.size() );
      parcel.writeTypedArray((Parcelable[]) suggestions.toArray(new PlaceSuggestion[suggestions.size()]), 0);      
    }
    
    if(fallbackSuggestions != null) {
      parcel.writeInt( fallbackSuggestions.size() );
      parcel.writeTypedArray((Parcelable[]) fallbackSuggestions.toArray(new PlaceSuggestion[fallbackSuggestions.size()]), 0);
    }
    
    parcel.writeInt(primaryActive ? 1 : 0);
  }
  
  /**
   * Android reads this static field to rebuild instances from a Parcel.
   */
  public static final Creator CREATOR = new SectionPlaceInfoCreator();
}
