/*
 * Wraps one place suggestion that is backed either by a stored Place or by a JSON venue object,
 * and exposes name, id, address, coordinates, cuisine, phone, URL, rating and reservation link.
 * Each getter prefers the bound Place and otherwise reads the JSON on first use, caching the
 * result in a field. Coordinates and cuisine are copied from the Place once, when it is bound
 * through the Place or Parcel constructor. Parceling writes a flag array followed only by the
 * values that are set, and equality and hashing rest solely on getId.
 */
package com.evernote.food.adapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.food.dao.Place;
import com.evernote.util.Cuisine;
import com.evernote.util.CuisineManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceSuggestion
  implements Parcelable
{
  public static final Parcelable.Creator<PlaceSuggestion> CREATOR = new PlaceSuggestionCreator();
  /**
   * These JSON-derived caches are filled only when no place is bound, and setJson does not reset
   * them, so values read before a setJson call survive it.
   */
  private String cachedId;
  private String cachedName;
  private String city;
  private Cuisine cuisine;
  private boolean cuisineLoaded;
  /**
   * NaN means no rating is known yet; getRating fills it lazily from the JSON.
   */
  private float rating = (0.0F / 0.0F);
  private String reservationUrl;
  private String state;
  private JSONObject json;
  private JSONObject locationJson;
  private String tag = "PlaceSuggestion";
  private Place place;
  private String address;
  /**
   * -1 here, -1 for timestamp and NotSet for kind mean unset; writeToParcel leaves unset values
   * out, so an index or timestamp that really is -1 is not carried through a parcel.
   */
  private int index = -1;
  private double latitude = (0.0D / 0.0D);
  private double longitude = (0.0D / 0.0D);
  private String latitudeText;
  private String longitudeText;
  private long timestamp = -1L;
  private ValueState kind = ValueState.NotSet;
  private String phone;
  private String url;

  public PlaceSuggestion()
  {
    Log.d(this.tag, "PlaceSuggestion empty constructor");
  }

  public PlaceSuggestion(Parcel paramParcel)
  {
    // Flags written by writeToParcel tell which optional values follow.
    boolean[] arrayOfBoolean = new boolean[5];
    // Flags are, in order, json, place, index, timestamp and kind, and must match the array built
    // in writeToParcel; each value is read only when its flag is set, in that same order.
    paramParcel.readBooleanArray(arrayOfBoolean);
    if (arrayOfBoolean[0])
    {
      String str = paramParcel.readString();
      if (str != null)
      {
        try
        {
          // Text that cannot be parsed is logged and leaves json null.
          this.json = new JSONObject(str);
        }
        catch (JSONException localJSONException)
        {
          Log.e(this.tag, "Error unparceling the json");
        }
      }
    }
    if (arrayOfBoolean[1])
    {
      try
      {
        // A successful read also goes through bindPlace, so coordinates and cuisine are copied
        // from the place; a failure is logged and place stays null.
        this.place = ((Place)paramParcel.readParcelable(Place.class.getClassLoader()));
        if (this.place != null)
          bindPlace(this.place);
      }
      catch (Exception localException)
      {
        Log.i(this.tag, "parcel didn't include place");
      }
    }
    if (arrayOfBoolean[2])
      this.index = paramParcel.readInt();
    if (arrayOfBoolean[3])
      this.timestamp = paramParcel.readLong();
    if (arrayOfBoolean[4])
      this.kind = ValueState.values()[paramParcel.readInt()];
  }

  public PlaceSuggestion(Place paramPlace)
  {
    bindPlace(paramPlace);
  }

  public PlaceSuggestion(JSONObject paramJSONObject)
  {
    this.json = paramJSONObject;
  }

  @Override
  public boolean equals(Object paramObject)
  {
    if (this == paramObject)
      return true;
    if ((paramObject == null) || (getClass() != paramObject.getClass()))
      return false;
    // Ids are compared after getId strips the prefix, so a Place with id "FOURSQUARE_abc" equals a
    // JSON suggestion whose "id" is "abc".
    String str = ((PlaceSuggestion)paramObject).getId();
    if (getId() != null)
      return getId().equals(str);
    return str == null;
  }

  @Override
  public int hashCode()
  {
    int i;
    // Matches equals: a null id hashes to 0, and equal ids give equal hashes.
    if (getId() != null)
      i = getId().hashCode();
    else
      i = 0;
    return i;
  }

  public final ValueState getKind()
  {
    return this.kind;
  }

  public final void setKind(ValueState paramValueState)
  {
    this.kind = paramValueState;
  }

  private boolean hasKind()
  {
    return this.kind != ValueState.NotSet;
  }

  public final boolean hasPlace()
  {
    return this.place != null;
  }

  public final void setIndex(int paramInt)
  {
    this.index = paramInt;
  }

  public final int getIndex()
  {
    return this.index;
  }

  public final JSONObject getJson()
  {
    return this.json;
  }

  public final void setJson(JSONObject paramJSONObject)
  {
    this.json = paramJSONObject;
  }

  public final Place getPlace()
  {
    return this.place;
  }

  public final void setPlace(Place paramPlace)
  {
    this.place = paramPlace;
  }

  /**
   * Coordinates are copied once; setPlace does not call this, so after setPlace the latitude,
   * longitude and cuisine fields keep their earlier values.
   */
  private void bindPlace(Place paramPlace)
  {
    Log.d(this.tag, "PlaceSuggestion place constructor");
    this.place = paramPlace;
    this.latitude = this.place.getLatitude();
    this.longitude = this.place.getLongitude();
    if (this.place.hasCuisineId())
      this.cuisine = ((Cuisine)CuisineManager.getCuisines().get(this.place.getCuisineId()));
  }

  private static String optStringFrom(JSONObject paramJSONObject, String paramString)
  {
    // A null object gives null; for a missing key the Android JSON optString gives an empty
    // string, which the callers then cache, so they do not look again.
    return paramJSONObject == null ? null : paramJSONObject.optString(paramString);
  }

  private static JSONObject optObjectFrom(JSONObject paramJSONObject, String paramString)
  {
    return paramJSONObject == null ? null : paramJSONObject.optJSONObject(paramString);
  }

  private static JSONArray optArrayFrom(JSONObject paramJSONObject, String paramString)
  {
    return paramJSONObject == null ? null : paramJSONObject.optJSONArray(paramString);
  }

  public final String getName()
  {
    if (this.place != null)
      return this.place.getName();
    if (this.cachedName == null)
      this.cachedName = optStringFrom(this.json, "name");
    return this.cachedName;
  }

  public final String getId()
  {
    if (this.place != null)
    {
      // Stored ids of Foursquare venues carry a source prefix.
      String str = this.place.getGoogleId();
      // For example "FOURSQUARE_4b1c" becomes "4b1c"; any id without the prefix is returned
      // unchanged.
      if ((str != null) && (str.startsWith("FOURSQUARE_")))
        str = str.substring("FOURSQUARE_".length());
      return str;
    }
    if (this.cachedId == null)
      this.cachedId = optStringFrom(this.json, "id");
    return this.cachedId;
  }

  private JSONObject getLocationJson()
  {
    // If the JSON has no "location" object this stays null and is looked up again on each call.
    if (this.locationJson == null)
      this.locationJson = optObjectFrom(this.json, "location");
    return this.locationJson;
  }

  private String getCity()
  {
    if (this.place != null)
      return this.place.getCity();
    if (this.city == null)
    {
      JSONObject localJSONObject = getLocationJson();
      if (localJSONObject != null)
        this.city = optStringFrom(localJSONObject, "city");
    }
    return this.city;
  }

  private String getState()
  {
    if (this.place != null)
      return this.place.getState();
    if (this.state == null)
    {
      JSONObject localJSONObject = getLocationJson();
      if (localJSONObject != null)
        this.state = optStringFrom(localJSONObject, "state");
    }
    return this.state;
  }

  private String getAddress()
  {
    if (this.place != null)
      return this.place.getFormattedAddress();
    if (this.address == null)
    {
      JSONObject localJSONObject = getLocationJson();
      if (localJSONObject != null)
        this.address = optStringFrom(localJSONObject, "address");
    }
    return this.address;
  }

  public final Cuisine getCuisine()
  {
    if (this.cuisine != null)
      return this.cuisine;
    // cuisineLoaded makes the category lookup run once, even when it finds no cuisine.
    if (!this.cuisineLoaded)
    {
      JSONArray localJSONArray = optArrayFrom(this.json, "categories");
      if (localJSONArray != null)
        this.cuisine = CuisineManager.getCuisineCategory(localJSONArray);
      this.cuisineLoaded = true;
    }
    return this.cuisine;
  }

  public final String getCuisineName()
  {
    // Reads only the first category's name from the JSON, so a suggestion backed only by a Place
    // yields null.
    JSONArray localJSONArray = optArrayFrom(this.json, "categories");
    if ((localJSONArray != null) && (localJSONArray.length() > 0))
    {
      try
      {
        JSONObject localJSONObject = localJSONArray.getJSONObject(0);
        if ((localJSONObject != null) && (localJSONObject.has("name")))
          return localJSONObject.getString("name");
      }
      catch (JSONException localJSONException)
      {
        Log.e(this.tag, "Couldn't parse cuisine from=" + localJSONArray, localJSONException);
      }
    }
    return null;
  }

  public final String getFullAddress()
  {
    String str1;
    String str2;
    String str3;
    // A Place supplies its street, while JSON supplies its "address"; for example "1 Main St",
    // "Springfield" and "IL" give "1 Main St\nSpringfield, IL", and the state is added only when a
    // city is present.
    if (this.place != null)
    {
      str2 = this.place.getStreet();
      str1 = this.place.getCity();
      str3 = this.place.getState();
    }
    else
    {
      if (getLocationJson() == null)
        return "";
      str2 = getAddress();
      str1 = getCity();
      str3 = getState();
    }
    String str4 = String.valueOf(str2);
    if (!TextUtils.isEmpty(str1))
    {
      str4 = str4 + "\n" + str1;
      if (!TextUtils.isEmpty(str3))
        str4 = str4 + ", " + str3;
    }
    return str4;
  }

  public final double getLatitude()
  {
    // The field wins once bindPlace has set it; the JSON text is cached but parsed on every call,
    // and when no value can be parsed the error is logged and NullPointerException is thrown.
    if (!Double.isNaN(this.latitude))
      return this.latitude;
    if (this.place != null)
      return this.place.getLatitude();
    if (this.latitudeText == null)
    {
      JSONObject localJSONObject = getLocationJson();
      if (localJSONObject != null)
        this.latitudeText = optStringFrom(localJSONObject, "lat");
    }
    if (this.latitudeText != null)
    {
      try
      {
        return Double.parseDouble(this.latitudeText);
      }
      catch (NumberFormatException localNumberFormatException)
      {
        Log.e(this.tag, "Couldn't parse lat from=" + this.latitudeText, localNumberFormatException);
      }
    }
    throw new NullPointerException();
  }

  public final double getLongitude()
  {
    // Same lookup order as getLatitude, reading "lng" from the location object.
    if (!Double.isNaN(this.longitude))
      return this.longitude;
    if (this.place != null)
      return this.place.getLongitude();
    if (this.longitudeText == null)
    {
      JSONObject localJSONObject = getLocationJson();
      if (localJSONObject != null)
        this.longitudeText = optStringFrom(localJSONObject, "lng");
    }
    if (this.longitudeText != null)
    {
      try
      {
        return Double.parseDouble(this.longitudeText);
      }
      catch (NumberFormatException localNumberFormatException)
      {
        Log.e(this.tag, "Couldn't parse long from=" + this.longitudeText, localNumberFormatException);
      }
    }
    throw new NullPointerException();
  }

  public final String getPhone()
  {
    if (this.place != null)
      return this.place.getPhone();
    if (this.phone == null)
    {
      JSONObject localJSONObject = optObjectFrom(this.json, "contact");
      if (localJSONObject != null)
      {
        // The formatted number is preferred; an empty one falls back to the raw "phone" field.
        this.phone = optStringFrom(localJSONObject, "formattedPhone");
        if (TextUtils.isEmpty(this.phone))
          this.phone = optStringFrom(localJSONObject, "phone");
      }
    }
    return this.phone;
  }

  public final String getUrl()
  {
    if (this.place != null)
      return this.place.getWebsiteUrl();
    if (this.url == null)
      this.url = optStringFrom(this.json, "url");
    return this.url;
  }

  public final boolean hasMenu()
  {
    // Looks only at the JSON; a Place-backed suggestion without JSON reports no menu.
    return (this.json != null) && (this.json.has("menu"));
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    boolean[] arrayOfBoolean = new boolean[5];
    arrayOfBoolean[0] = (this.json != null);
    arrayOfBoolean[1] = (this.place != null);
    arrayOfBoolean[2] = (this.index != -1);
    arrayOfBoolean[3] = hasTimestamp();
    arrayOfBoolean[4] = hasKind();
    paramParcel.writeBooleanArray(arrayOfBoolean);
    if (this.json != null)
      paramParcel.writeString(this.json.toString());
    if (this.place != null)
      paramParcel.writeParcelable(this.place, 0);
    if (this.index != -1)
      paramParcel.writeInt(this.index);
    if (hasTimestamp())
      paramParcel.writeLong(this.timestamp);
    if (hasKind())
      paramParcel.writeInt(this.kind.ordinal());
  }

  public final long getTimestamp()
  {
    return this.timestamp;
  }

  public final void setTimestamp(long paramLong)
  {
    this.timestamp = paramLong;
  }

  public final boolean hasTimestamp()
  {
    return this.timestamp != -1L;
  }

  public final boolean hasRating()
  {
    // Calling getRating here may trigger the lazy parse from the JSON.
    return !Double.isNaN(getRating());
  }

  public final void setRating(float paramFloat)
  {
    this.rating = paramFloat;
  }

  public final float getRating()
  {
    // A Place's accuracy value is returned as the rating whenever the Place has one.
    if ((this.place != null) && (this.place.hasAccuracy()))
      return this.place.getAccuracy();
    if ((Double.isNaN(this.rating)) && (this.json != null) && (this.json.has("rating")))
    {
      try
      {
        // A JSON rating of 8.4 is cached as 8.4f; on a parse error the field stays NaN, so the
        // next call tries again.
        this.rating = (float)this.json.getDouble("rating");
      }
      catch (JSONException localJSONException)
      {
        Log.e(this.tag, "Error getting rating", localJSONException);
      }
    }
    return this.rating;
  }

  public final String getReservationUrl()
  {
    // When there is no "reservations" object, an empty string is cached so the lookup is not
    // repeated; with no JSON the result is null.
    if ((this.reservationUrl == null) && (this.json != null))
    {
      JSONObject localJSONObject = this.json.optJSONObject("reservations");
      if (localJSONObject != null)
        this.reservationUrl = localJSONObject.optString("url");
      else
        this.reservationUrl = "";
    }
    return this.reservationUrl;
  }
}
