/*
 * Holds either a CustomPlace or raw result JSON, depending on the constructor used. hasPlace tells
 * which one is present, and the no-argument form leaves both null.
 */
package com.evernote.food.meal;

import com.evernote.food.dao.CustomPlace;

import org.json.JSONObject;

/**
 * Data object holding information about a place.
 */
public final class PlaceResult
{
  private CustomPlace place;
  private JSONObject json;

  public boolean hasPlace()
  {
    return place != null;
  }

  public JSONObject getJson()
  {
    return json;
  }

  public CustomPlace getPlace()
  {
    return place;
  }

  public PlaceResult(JSONObject resultJson)
  {
    this.json = resultJson;
  }

  public PlaceResult(CustomPlace place)
  {
    this.place = place;
  }
  
  public PlaceResult()
  {
  }

}
