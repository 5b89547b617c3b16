/*
 * Builds venue search URLs from a place and fetches JSON from the venue service over HTTP.
 * getVenueDetails and buildVenueSearchUrl both start from the base URL in the app config.
 * getResponseJson appends credential, version and locale parameters, runs a blocking GET on the
 * calling thread, and returns the body's "response" object.
 */
package com.evernote.food;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import com.evernote.food.dao.CustomPlace;

public final class FourSquareClient
{
  public static JSONObject getVenueDetails(String foursquareId)
    throws IOException, JSONException
  {
    if (foursquareId == null)
      Log.d("FourSquare", "getFourSquareVenueDetails foursquareId is null");
    // The trailing '?' lets getResponseJson add its parameters with '&'; the caller gets the
    // "venue" member.
    return getResponseJson(String.format(com.evernote.config.AppConfig.getInstance().getString(com.evernote.config.ConfigKey.FOURSQUARE_URL) + "/v2/venues/%s?", new Object[] { foursquareId })).getJSONObject("venue");
  }

  public static JSONObject getResponseJson(String url)
    throws IOException, JSONException
  {
    try
    {
      if (url == null)
        Log.d("FourSquare", "getFourSquareResponseJSON url is null");
      HttpClient client = new DefaultHttpClient();
      try
      {
        Locale locale = Locale.getDefault();
        // Parameters are joined with '&', so url must already contain a '?'.
        String requestUrl = url + "&client_secret=YOUR_CLIENT_SECRET&client_id=YOUR_CLIENT_ID&20120228&20120417&v=20120417";
        if (locale != null)
        {
          String language = locale.getLanguage();
          Log.d("FourSquare", "locale=" + language);
          if (!TextUtils.isEmpty(language))
            requestUrl = requestUrl + "&locale=" + language;
        }
        HttpResponse response = client.execute(new HttpGet(requestUrl));
        StatusLine statusLine = response.getStatusLine();
        // A non-200 status closes the entity stream before throwing, with the reason phrase as the
        // message.
        if (statusLine.getStatusCode() != HttpStatus.SC_OK)
        {
          response.getEntity().getContent().close();
          throw new IOException(statusLine.getReasonPhrase());
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        response.getEntity().writeTo(stream);
        stream.close();
        return new JSONObject(stream.toString()).getJSONObject("response");
      }
      catch (IOException e)
      {
        Log.e("FourSquare", "Error getting foursquare info url=" + url, e);
        throw e;
      }
    }
    catch (Throwable thrown)
    {
      // sneakyThrow rethrows the original exception unwrapped, so IOException and JSONException
      // reach the caller as declared; its return value is never thrown.
      throw sneakyThrow(thrown);
    }
  }

  public static String buildVenueSearchUrl(CustomPlace place, String query, boolean nearby)
    throws UnsupportedEncodingException
  {
    // The (int) cast truncates. Nearby with accuracy 35.7 gives 35, nearby without accuracy gives
    // 400, and otherwise the radius is 10000.
    int radius = nearby ? (place.hasAccuracy() ? (int)place.getAccuracy() : 400) : 10000;
    // Locale.US keeps a '.' decimal separator in the coordinates whatever the device locale.
    String url = String.format(Locale.US, com.evernote.config.AppConfig.getInstance().getString(com.evernote.config.ConfigKey.FOURSQUARE_URL) + "/v2/venues/search?ll=%.6f,%.6f&radius=%d&limit=50&20120417", new Object[] { Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude()), Integer.valueOf(radius) });
    if ((query != null) && (query.length() > 0))
      url = url + "&query=" + URLEncoder.encode(query, "UTF-8");
    return nearby ? url + "&categoryId=4d4b7105d754a06374d81259" : url;
  }

  // Rethrows any exception, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
}
