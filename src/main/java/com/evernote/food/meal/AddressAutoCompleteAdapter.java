/*
 * Backs an address autocomplete list with (description, reference) pairs held in suggestions.
 * setQuery records the query text and a one-shot callback, then starts PlaceAutocompleteFilter,
 * which fills suggestions, notifies the adapter and runs the callback. getItem and getView expose
 * only the description. fetchPlaceDetails takes the reference at a position and performs a
 * blocking place-details HTTP request on the calling thread, converting the JSON "result" into a
 * CustomPlace through AddressUtil. The filter reads latitude and longitude to bias its query, and
 * shares the static resultCache across every adapter instance.
 */
package com.evernote.food.meal;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evernote.food.AddressUtil;
import com.evernote.food.R;
import com.evernote.food.dao.CustomPlace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Address Auto complete adapter specialized for Addresses.
 */
public final class AddressAutoCompleteAdapter extends BaseAdapter implements Filterable
{
  private PlaceAutocompleteFilter filter;

  private LayoutInflater inflater;
  private int layoutResId;

  // Used to check for invalidated results when the filter runs in parallel
  private String pendingQuery;
  /**
   * One-shot callback. The filter clears it before starting it, so it runs once per setQuery.
   */
  private Runnable onFilterDone;

  /**
   * In each pair, first is the text shown and second is the reference sent to the details request.
   * The list is replaced as a whole by the filter's publishResults and stays null until the first
   * publish.
   */
  List<Pair<String, String>> suggestions;

  private double latitude;
  private double longitude;

  public AddressAutoCompleteAdapter(Context context)
  {
    this(context, R.layout.address_item);

  }

  public AddressAutoCompleteAdapter(Context context, int layoutResId)
  {

    // The filter keeps a reference back to this adapter so it can read the location and pending
    // query and write suggestions.
    this.filter = new PlaceAutocompleteFilter(this);
    this.inflater = LayoutInflater.from(context);
    this.layoutResId = layoutResId;
  }

  public int getCount()
  {
    int size;
    size = (suggestions == null ? 0 : suggestions.size());
    Log.d("AddressAutoCompleteAdapter", "getCount() returning " + size);
    return size;
  }

  // Place details cache; the dictionary in use stores nothing
  private static Dictionary<String, CustomPlace> detailCache = new NullDictionary<String, CustomPlace>();

  /**
   * Returns null when pos is not below getCount, on a non-200 response, when the JSON status is
   * not "OK", or on any exception. Every failure is only logged.
   */
  public CustomPlace fetchPlaceDetails(int pos)
  {
    CustomPlace place = null;
    if (null != suggestions && pos < getCount()) {
      String reference = suggestions.get(pos).second;
      place = detailCache.get(reference);

      // With the dictionary in use, this branch is taken on every call, so each call performs a
      // network request.
      if (place == null) {
        HttpClient client = new DefaultHttpClient();
        try {
          // Locale.US keeps the formatting independent of the device locale. The reference is
          // inserted as given.
          String url = String.format(Locale.US,
              com.evernote.config.AppConfig.getInstance().getString(com.evernote.config.ConfigKey.PLACES_URL) + "/maps/api/place/details/json?reference=%s&sensor=false&key=YOUR_PLACES_API_KEY",
              reference);
          // The value of the key query parameter is masked before the URL reaches the log.
          Log.d("AddressAutoCompleteAdapter", "Invoking request:" + url.replaceAll("key=[^&]*", "key=***"));
          HttpGet get = new HttpGet(url);
          HttpResponse response = client.execute(get);
          StatusLine status = response.getStatusLine();
          // The response stream is closed before throwing so the connection is released. The
          // IOException is caught below, and the method returns null.
          if (status.getStatusCode() != HttpStatus.SC_OK) {
            response.getEntity().getContent().close();
            throw new IOException(status.getReasonPhrase());
          } else {
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            response.getEntity().writeTo(ostream);
            ostream.close();
            String json = ostream.toString();

            JSONObject responseJson = new JSONObject(json);
            String jsonMessage = responseJson.optString("status");
            // optString returns an empty string rather than null when "status" is absent, so a
            // missing status also takes the error branch.
            if (null != jsonMessage && jsonMessage.equals("OK")) {
              place = AddressUtil.fromGooglePlace(responseJson.optJSONObject("result"));

              detailCache.put(reference, place);
            } else {
              Log.e("AddressAutoCompleteAdapter", "Status is not OK invoking place details API:" + jsonMessage);

            }
          }

        } catch (Exception e) {
          Log.e("AddressAutoCompleteAdapter", "Error making google place details request", e);

        }
      }

    } else {
      Log.e("AddressAutoCompleteAdapter", "getItem index is out of range=(" + pos + ")");
    }
    return place;

  }

  /**
   * Returns only the description string, not the pair, so callers that need the reference must use
   * fetchPlaceDetails.
   */
  public Object getItem(int pos)
  {
    Object item = null;
    Log.d("AddressAutoCompleteAdapter", "getItem(" + pos + ") invoked");
    if (null != suggestions && pos < getCount()) {
      Pair<String, String> g = suggestions.get(pos);
      item = g.first;
    } else {
      Log.e("AddressAutoCompleteAdapter", "getItem index is out of range=(" + pos + ")");
    }
    return item;
  }

  public long getItemId(int pos)
  {
    return pos;
  }

  /**
   * If the inflated root is itself the title TextView, it is used directly. Otherwise the title is
   * looked up, and any divider is hidden on the last row only: with 3 suggestions, position 2 gets
   * GONE and positions 0 and 1 get VISIBLE. Out of range, it returns null.
   */
  public View getView(int pos, View convertView, ViewGroup parent)
  {
    TextView element = null;
    View ret = null;
    Log.d("AddressAutoCompleteAdapter", "getView(" + pos + ") invoked");
    if (null != suggestions && pos < getCount()) {
      if (convertView == null) {
        convertView = inflater.inflate(layoutResId, parent, false);
      }
      if (convertView.getId() == R.id.title) {
        element = (TextView) convertView;
      } else {
        element = (TextView) convertView.findViewById(R.id.title);
        View divider = convertView.findViewById(R.id.divider);
        if (divider != null) {
          if (pos == getCount() - 1) {
            divider.setVisibility(View.GONE);
          } else {
            divider.setVisibility(View.VISIBLE);
          }
        }
      }
      Pair<String, String> s = suggestions.get(pos);

      element.setText(s.first);
      ret = convertView;
    } else {
      Log.e("AddressAutoCompleteAdapter", "getView position is out of range=(" + pos + ")");
    }
    return ret;
  }

  public void setQuery(CharSequence input, Runnable onFilterDone)
  {
    // The pending query is recorded before filtering starts so publishResults can drop results for
    // text that has since changed.
    setPendingQuery(input.toString());
    setOnFilterDone(onFilterDone);
    filter.filter(input);
  }

  public Filter getFilter()
  {

    return filter;
  }

  /**
   * Keyed by the exact query text and written from the filter. The code here only adds entries, so
   * results live for the process lifetime and are shared by all instances.
   */
  static Map<String, List<Pair<String, String>>> resultCache = new HashMap<String, List<Pair<String, String>>>();

  // Location used to bias the autocomplete results.
  public double getLatitude()
  {
    return latitude;
  }

  public void setLatitude(double latitude)
  {
    this.latitude = latitude;
  }

  public double getLongitude()
  {
    return longitude;
  }

  public void setLongitude(double longitude)
  {
    this.longitude = longitude;
  }

  public Runnable getOnFilterDone()
  {
    return onFilterDone;
  }

  public void setOnFilterDone(Runnable onFilterDone)
  {
    this.onFilterDone = onFilterDone;
  }

  public String getPendingQuery()
  {
    return pendingQuery;
  }

  private void setPendingQuery(String pendingQuery)
  {
    this.pendingQuery = pendingQuery;
  }
}
