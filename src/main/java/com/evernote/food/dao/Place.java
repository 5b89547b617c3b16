/*
 * Holds one place record: an id, coordinates, accuracy, radius and nineteen optional text fields
 * such as city, street, name, cuisine and phone. Unset numbers are NaN (id is -1), unset text is
 * null, and each field has matching has, get, set and, for most, clear methods. Parceling writes
 * the five numbers and then the nineteen strings in a fixed order that the Parcel constructor
 * reads back. setPlaceName is the only setter that rewrites its input, replacing control and line
 * or paragraph separator characters and capping the length at 4096. Conversion to and from Address
 * is handed to PlaceAddressConverter, and toLocation builds a Location only when both coordinates
 * are set.
 */
package com.evernote.food.dao;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.food.PlaceAddressConverter;

import java.util.regex.Pattern;

public class Place
  implements Parcelable
{
  public static final Parcelable.Creator<Place> CREATOR = new PlaceCreator();
  /**
   * Matches 1 to 4096 characters, none of which is a control character (Cc), a line separator (Zl)
   * or a paragraph separator (Zp).
   */
  private static final Pattern namePattern = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");
  /**
   * NaN marks accuracy, latitude, longitude and radius as unset; the has methods test isNaN and
   * the clear methods restore NaN.
   */
  private float accuracy = (0.0F / 0.0F);
  private String city;
  private String country;
  private String cuisineId;
  private String cuisineName;
  private String enteredLocation;
  private String formattedAddress;
  private String googleId;
  private String googleReference;
  private long id = -1L;
  private String isoCountryCode;
  private double latitude = (0.0D / 0.0D);
  private double longitude = (0.0D / 0.0D);
  private String name;
  private String phone;
  private String placeName;
  private float radius = (0.0F / 0.0F);
  private String state;
  private String street;
  private String timeZoneName;
  private String url;
  private String vicinity;
  private String websiteUrl;
  private String zipCode;

  /**
   * Gives code in the same package access to the private parcel constructor; the byte argument is
   * not used.
   */
  Place(Parcel paramParcel, byte paramByte)
  {
    this(paramParcel);
  }

  public Place()
  {
  }

  private Place(Parcel paramParcel)
  {
    // Order must mirror writeToParcel exactly: five numbers and then nineteen strings, so a new
    // field needs the same slot in both methods.
    this.id = paramParcel.readLong();
    this.latitude = paramParcel.readDouble();
    this.longitude = paramParcel.readDouble();
    this.accuracy = paramParcel.readFloat();
    this.radius = paramParcel.readFloat();
    this.city = readStringValue(paramParcel);
    this.country = readStringValue(paramParcel);
    this.isoCountryCode = readStringValue(paramParcel);
    this.websiteUrl = readStringValue(paramParcel);
    this.formattedAddress = readStringValue(paramParcel);
    this.googleId = readStringValue(paramParcel);
    this.googleReference = readStringValue(paramParcel);
    this.enteredLocation = readStringValue(paramParcel);
    this.name = readStringValue(paramParcel);
    // Restored directly rather than through setPlaceName, so a name read from a parcel is not
    // sanitized again.
    this.placeName = readStringValue(paramParcel);
    this.state = readStringValue(paramParcel);
    this.street = readStringValue(paramParcel);
    this.timeZoneName = readStringValue(paramParcel);
    this.url = readStringValue(paramParcel);
    this.vicinity = readStringValue(paramParcel);
    this.zipCode = readStringValue(paramParcel);
    this.cuisineId = readStringValue(paramParcel);
    this.cuisineName = readStringValue(paramParcel);
    this.phone = readStringValue(paramParcel);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeLong(this.id);
    paramParcel.writeDouble(this.latitude);
    paramParcel.writeDouble(this.longitude);
    paramParcel.writeFloat(this.accuracy);
    paramParcel.writeFloat(this.radius);
    // writeValue tags each value with its type, so null strings survive the round trip;
    // readStringValue reads them back in the same order.
    paramParcel.writeValue(this.city);
    paramParcel.writeValue(this.country);
    paramParcel.writeValue(this.isoCountryCode);
    paramParcel.writeValue(this.websiteUrl);
    paramParcel.writeValue(this.formattedAddress);
    paramParcel.writeValue(this.googleId);
    paramParcel.writeValue(this.googleReference);
    paramParcel.writeValue(this.enteredLocation);
    paramParcel.writeValue(this.name);
    paramParcel.writeValue(this.placeName);
    paramParcel.writeValue(this.state);
    paramParcel.writeValue(this.street);
    paramParcel.writeValue(this.timeZoneName);
    paramParcel.writeValue(this.url);
    paramParcel.writeValue(this.vicinity);
    paramParcel.writeValue(this.zipCode);
    paramParcel.writeValue(this.cuisineId);
    paramParcel.writeValue(this.cuisineName);
    paramParcel.writeValue(this.phone);
  }

  private static String readStringValue(Parcel paramParcel)
  {
    // The cast relies on the matching writeValue call having written a String or null.
    return (String)paramParcel.readValue(String.class.getClassLoader());
  }

  public final boolean hasAccuracy()
  {
    return !Float.isNaN(this.accuracy);
  }

  final void clearAccuracy()
  {
    this.accuracy = (0.0F / 0.0F);
  }

  public final float getAccuracy()
  {
    return this.accuracy;
  }

  public final void setAccuracy(float paramFloat)
  {
    this.accuracy = paramFloat;
  }

  public static Place fromAddress(Address paramAddress)
  {
    return PlaceAddressConverter.toPlace(paramAddress);
  }

  public final Location toLocation()
  {
    // Both coordinates must be set, otherwise null is returned; the Location gets an empty
    // provider name.
    if ((hasLatitude()) && (hasLongitude()))
    {
      Location localLocation = new Location("");
      localLocation.setLatitude(getLatitude());
      localLocation.setLongitude(getLongitude());
      return localLocation;
    }
    return null;
  }

  public final boolean isNamedWithoutAddress()
  {
    // True only when neither an id nor a reference is stored and the place name has a
    // non-whitespace character; a name of "  " gives false.
    return (!hasGoogleId()) && (!hasGoogleReference()) && (hasPlaceName()) && (getPlaceName().trim().length() > 0);
  }

  public final Address toAddress()
  {
    return PlaceAddressConverter.toAddress(this);
  }

  public final boolean hasCity()
  {
    return this.city != null;
  }

  public final void setCity(String paramString)
  {
    this.city = paramString;
  }

  public final String getCity()
  {
    return this.city;
  }

  public final void clearCity()
  {
    this.city = null;
  }

  public final boolean hasCountry()
  {
    return this.country != null;
  }

  public final void setCountry(String paramString)
  {
    this.country = paramString;
  }

  public final String getCountry()
  {
    return this.country;
  }

  public final void clearCountry()
  {
    this.country = null;
  }

  public final boolean hasFormattedAddress()
  {
    return this.formattedAddress != null;
  }

  public final void setFormattedAddress(String paramString)
  {
    this.formattedAddress = paramString;
  }

  public final String getFormattedAddress()
  {
    return this.formattedAddress;
  }

  public final void clearFormattedAddress()
  {
    this.formattedAddress = null;
  }

  public final boolean hasGoogleId()
  {
    return this.googleId != null;
  }

  public final void setGoogleId(String paramString)
  {
    this.googleId = paramString;
  }

  public final String getGoogleId()
  {
    return this.googleId;
  }

  public final void clearGoogleId()
  {
    this.googleId = null;
  }

  public final boolean hasGoogleReference()
  {
    return this.googleReference != null;
  }

  public final void setGoogleReference(String paramString)
  {
    this.googleReference = paramString;
  }

  public final String getGoogleReference()
  {
    return this.googleReference;
  }

  public final void clearGoogleReference()
  {
    this.googleReference = null;
  }

  public final void setLatitude(double paramDouble)
  {
    this.latitude = paramDouble;
  }

  public final boolean hasLatitude()
  {
    return !Double.isNaN(this.latitude);
  }

  public final double getLatitude()
  {
    return this.latitude;
  }

  public final void clearLatitude()
  {
    this.latitude = (0.0D / 0.0D);
  }

  public final boolean hasLongitude()
  {
    return !Double.isNaN(this.longitude);
  }

  public final void setLongitude(double paramDouble)
  {
    this.longitude = paramDouble;
  }

  public final double getLongitude()
  {
    return this.longitude;
  }

  public final void clearLongitude()
  {
    this.longitude = (0.0D / 0.0D);
  }

  public final boolean hasEnteredLocation()
  {
    return this.enteredLocation != null;
  }

  public final void setEnteredLocation(String paramString)
  {
    this.enteredLocation = paramString;
  }

  public final String getEnteredLocation()
  {
    return this.enteredLocation;
  }

  public final void clearEnteredLocation()
  {
    this.enteredLocation = null;
  }

  public final boolean hasName()
  {
    return this.name != null;
  }

  public final void setName(String paramString)
  {
    this.name = paramString;
  }

  public final String getName()
  {
    return this.name;
  }

  public final void clearName()
  {
    this.name = null;
  }

  public final boolean hasPlaceName()
  {
    return this.placeName != null;
  }

  public final void setPlaceName(String paramString)
  {
    // Unlike the other setters, this one sanitizes its input before storing it.
    this.placeName = sanitizePlaceName(paramString);
  }

  public final String getPlaceName()
  {
    return this.placeName;
  }

  public final void clearPlaceName()
  {
    this.placeName = null;
  }

  public final boolean hasState()
  {
    return this.state != null;
  }

  public final void setState(String paramString)
  {
    this.state = paramString;
  }

  public final String getState()
  {
    return this.state;
  }

  public final void clearState()
  {
    this.state = null;
  }

  public final boolean hasStreet()
  {
    return this.street != null;
  }

  public final void setStreet(String paramString)
  {
    this.street = paramString;
  }

  public final String getStreet()
  {
    return this.street;
  }

  public final void clearStreet()
  {
    this.street = null;
  }

  public final boolean hasTimeZoneName()
  {
    return this.timeZoneName != null;
  }

  public final void setTimeZoneName(String paramString)
  {
    this.timeZoneName = paramString;
  }

  public final String getTimeZoneName()
  {
    return this.timeZoneName;
  }

  public final void clearTimeZoneName()
  {
    this.timeZoneName = null;
  }

  public final boolean hasUrl()
  {
    return this.url != null;
  }

  public final String getUrl()
  {
    return this.url;
  }

  public final void setUrl(String paramString)
  {
    this.url = paramString;
  }

  public final void clearUrl()
  {
    this.url = null;
  }

  public final boolean hasVicinity()
  {
    return this.vicinity != null;
  }

  public final String getVicinity()
  {
    return this.vicinity;
  }

  public final void setVicinity(String paramString)
  {
    this.vicinity = paramString;
  }

  public final void clearVicinity()
  {
    this.vicinity = null;
  }

  public final boolean hasZipCode()
  {
    return this.zipCode != null;
  }

  public final String getZipCode()
  {
    return this.zipCode;
  }

  public final void setZipCode(String paramString)
  {
    this.zipCode = paramString;
  }

  public final void clearZipCode()
  {
    this.zipCode = null;
  }

  public final boolean hasIsoCountryCode()
  {
    return this.isoCountryCode != null;
  }

  public final String getIsoCountryCode()
  {
    return this.isoCountryCode;
  }

  public final void setIsoCountryCode(String paramString)
  {
    this.isoCountryCode = paramString;
  }

  public final void clearIsoCountryCode()
  {
    this.isoCountryCode = null;
  }

  public final boolean hasWebsiteUrl()
  {
    return this.websiteUrl != null;
  }

  public final String getWebsiteUrl()
  {
    return this.websiteUrl;
  }

  public final void setWebsiteUrl(String paramString)
  {
    this.websiteUrl = paramString;
  }

  public final void clearWebsiteUrl()
  {
    this.websiteUrl = null;
  }

  @Override
  public String toString()
  {
    // The id, accuracy and phone are not included in this text.
    return "Place [mCity=" + this.city + ", mCountry=" + this.country + ", mIsoCountryCode=" + this.isoCountryCode + ", mPlaceWebSite=" + this.websiteUrl + ", mFormattedAddress=" + this.formattedAddress + ", mGoogleId=" + this.googleId + ", mGoogleReference=" + this.googleReference + ", mLatitude=" + this.latitude + ", mLongitude=" + this.longitude + ", mRadius=" + this.radius + ", mMealLocationAsEnteredByHumanBeing=" + this.enteredLocation + ", mName=" + this.name + ", mPlaceName=" + this.placeName + ", mState=" + this.state + ", mStreet=" + this.street + ", mTimeZoneName=" + this.timeZoneName + ", mUrl=" + this.url + ", mVicinity=" + this.vicinity + ", mZipCode=" + this.zipCode + ", mCuisineId=" + this.cuisineId + ", mCuisineName=" + this.cuisineName + "]";
  }

  public final void setId(long paramLong)
  {
    this.id = paramLong;
  }

  public final boolean hasAccuracyRadius()
  {
    // Tests radius, which is stored separately from accuracy.
    return !Float.isNaN(this.radius);
  }

  public final float getRadius()
  {
    return this.radius;
  }

  public final void setRadius(float paramFloat)
  {
    this.radius = paramFloat;
  }

  public final void setCuisineId(String paramString)
  {
    this.cuisineId = paramString;
  }

  public final boolean hasCuisineId()
  {
    return this.cuisineId != null;
  }

  public final String getCuisineId()
  {
    return this.cuisineId;
  }

  public final void clearCuisineId()
  {
    this.cuisineId = null;
  }

  public final void setCuisineName(String paramString)
  {
    this.cuisineName = paramString;
  }

  public final boolean hasCuisineName()
  {
    return this.cuisineName != null;
  }

  public final String getCuisineName()
  {
    return this.cuisineName;
  }

  public final void clearCuisineName()
  {
    this.cuisineName = null;
  }

  // Trims the name and replaces control and line/paragraph separator characters;
  // falls back to a placeholder name when the result is still unusable.
  private static String sanitizePlaceName(String paramString)
  {
    // A null name is returned unchanged.
    if (paramString != null)
    {
      String str1 = paramString.trim();
      // A name such as "Cafe Roma" already matches and is stored trimmed.
      if (!namePattern.matcher(str1).matches())
      {
        Log.d("Place", "sanitizePlaceName=^" + str1 + "$");
        // This placeholder is returned unless the repair below yields a usable name.
        paramString = "Fixed Place Name";
        try
        {
          // Each forbidden character becomes a space, so "Cafe\tRoma" becomes "Cafe Roma".
          String str2 = str1.replaceAll("[\\p{Cc}\\p{Zl}\\p{Zp}]", " ");
          // This is empty only when the trimmed input was empty, for example "   ", and the
          // placeholder is then kept.
          if ((!TextUtils.isEmpty(str2)) && (str2.length() > 0))
          {
            // A 5000-character name keeps its first 4096 characters and is not checked against the
            // pattern again; shorter names are checked, and if they still fail the placeholder is
            // returned.
            if (str2.length() > 4096)
            {
              Log.w("Place", "Place name still to long, will truncate");
              str2 = str2.substring(0, 4096);
            }
            else if (!namePattern.matcher(str2).matches())
            {
              Log.w("Place", "Place name was still invalid, so setting to a dummy name");
              return paramString;
            }
            Log.d("Place", "Fixed place name is=^" + str2 + "$");
            paramString = str2.trim();
          }
          else
          {
            Log.w("Place", "Place name was empty, so setting to a dummy name");
          }
        }
        catch (Exception localException)
        {
          // Any exception during repair leaves the placeholder as the result.
          Log.e("Place", "Error while trying to sanitize place name", localException);
        }
      }
      else
      {
        paramString = str1;
      }
    }
    return paramString;
  }

  public final boolean hasPhone()
  {
    return this.phone != null;
  }

  public final String getPhone()
  {
    return this.phone;
  }

  public final void setPhone(String paramString)
  {
    this.phone = paramString;
  }
}
