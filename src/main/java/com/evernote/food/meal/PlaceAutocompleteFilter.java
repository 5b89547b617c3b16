/*
 * Filter behind AddressAutoCompleteAdapter. performFiltering runs on the Filter worker thread: it
 * serves a query from the shared resultCache or calls the place autocomplete endpoint, biased to
 * the adapter's location, and turns the predictions into (description, reference) pairs.
 * publishResults, on the UI thread, drops results whose constraint no longer matches the adapter's
 * pending query. Otherwise it replaces the suggestions, notifies the adapter, and starts the
 * one-shot onFilterDone on a new thread.
 */
package com.evernote.food.meal;

import android.util.Log;
import android.util.Pair;
import android.widget.Filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address lookup performed in a background thread to offload the ui. Only
 * launched from AddressAutoCompleteAdapter.
 */
public final class PlaceAutocompleteFilter extends Filter
{
  final AddressAutoCompleteAdapter adapter;

  public PlaceAutocompleteFilter(AddressAutoCompleteAdapter addressAutoCompleteAdapter)
  {
    this.adapter = addressAutoCompleteAdapter;
  }

  protected FilterResults performFiltering(CharSequence constraint)
  {
    List<Pair<String, String>> matches = null;

    Log.d("AddressAutoCompleteAdapter", "Filtering for:" + constraint);

    try {
      // A null constraint gives an empty list, which is not cached.
      if (constraint == null) {
        matches = new ArrayList<Pair<String, String>>();
      } else if (AddressAutoCompleteAdapter.resultCache.containsKey(constraint.toString())) {
        matches = AddressAutoCompleteAdapter.resultCache.get(constraint.toString());
      } else {
        Log.d("AddressAutoCompleteAdapter", "Doing a getFromLocationName on:" + constraint.toString());

        // Whatever queryPlaces returns is cached, including an empty list from a non-OK status or
        // a JSON error. An IOException skips the put, so that query is retried next time.
        matches = queryPlaces(constraint.toString());
        AddressAutoCompleteAdapter.resultCache.put(constraint.toString(), matches);
      }
    } catch (IOException e) {
      Log.e("AddressAutoCompleteAdapter", "Error filtering results", e);
      // A failed request publishes as null, which publishResults turns into an empty suggestion
      // list.
      matches = null;
    }

    // The filter results
    FilterResults results = new FilterResults();
    results.values = matches;
    results.count = (matches == null ? 0 : matches.size());

    return results;
  }

  /**
   * Query Google Place Autocomplete service.
   */
  private List<Pair<String, String>> queryPlaces(String constraint) throws IOException {
    List<Pair<String, String>> matches = new ArrayList<Pair<String, String>>();
    HttpClient client = new DefaultHttpClient();
    try {
      // Locale.US makes %f print with a dot and six decimals, so latitude 48.85 becomes 48.850000.
      // The radius is fixed at 5000.
      String url = String.format(Locale.US,
          com.evernote.config.AppConfig.getInstance().getString(com.evernote.config.ConfigKey.PLACES_URL) + "/maps/api/place/autocomplete/json?input=%s&sensor=true&types=geocode"
              + "&key=YOUR_PLACES_API_KEY&location=%f,%f&radius=%d",
              URLEncoder.encode(constraint), adapter.getLatitude(), adapter.getLongitude(), 5000);
      Log.d("AddressAutoCompleteAdapter", "Invoking request:" + url.replaceAll("key=[^&]*", "key=***"));
      HttpGet get = new HttpGet(url);      
      HttpResponse response = client.execute(get);
      StatusLine status = response.getStatusLine();
      Log.d("AddressAutoCompleteAdapter", "Got response:" + status);
      // Unlike protocol and JSON errors, a non-200 status escapes as an IOException, which
      // performFiltering handles.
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
        // A status other than "OK" returns an empty list without logging.
        if (null != jsonMessage && jsonMessage.equals("OK")) {
          // A missing field throws JSONException, which is caught below; the pairs added before it
          // are still returned.
          JSONArray preds = responseJson.getJSONArray("predictions");
          for (int i = 0; i < preds.length(); i++) {
            JSONObject place = preds.getJSONObject(i);
            String description = place.getString("description");
            String reference = place.getString("reference");
            matches.add(new Pair<String, String>(description, reference));
          }
        }
      }
    } catch (ClientProtocolException e) {
      Log.e("AddressAutoCompleteAdapter", "Error making google autocomplete request", e);
    } catch (JSONException e) {
      Log.e("AddressAutoCompleteAdapter", "Error making google autocomplete request", e);
    }
    return matches;
  }

  protected void publishResults(CharSequence constraint, FilterResults results)
  {
    String query = adapter.getPendingQuery();

    // If the pendingQuery does not match the constraint run from the filter,
    // the results are no longer relevant (another filterItems() was launched)
    if (query == null || query.equals(constraint.toString())) {
      // Now we publish the results
      if (results != null && results.values != null) {
        adapter.suggestions = (List<Pair<String, String>>) results.values;
      } else {
        adapter.suggestions = new ArrayList<Pair<String, String>>();
      }

      adapter.notifyDataSetChanged();
      Runnable onFilterDone = adapter.getOnFilterDone();
      if (onFilterDone != null) {
        // The callback is cleared before it starts, so a later publish for the same query does not
        // run it again. It runs on a new thread, not on the UI thread.
        adapter.setOnFilterDone(null);
        new Thread(onFilterDone).start();
      }
    }
  }
}
