/*
 * Binds place suggestions into list rows that all share the place_suggestion_element layout.
 * getView reuses or inflates a row, chooses one of three bind methods by what the PlaceResult
 * holds, and then fixes the divider. The JSON bind reads a name, a location object and a
 * categories array. It builds the second line from address and city and lets CuisineManager set
 * the icon. The hint row shows the query that the owner last passed to setQuery, escaped into HTML
 * with an inline check icon.
 */
package com.evernote.food.meal;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.food.AddressUtil;
import com.evernote.food.R;
import com.evernote.util.CuisineManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come in three kinds: a saved place, a JSON place result, or, when neither is present, a
 * hint row offering to add the typed query.
 */
public final class PlaceResultAdapter extends ArrayAdapter<PlaceResult> {
    /**
     * Supplies the layout inflater for new rows.
     */
    Activity activity;
    /**
     * Null until setQuery is called, and read only by bindHint.
     */
    private String query;
    
    public PlaceResultAdapter(Activity activity, List<PlaceResult> places) {
        // ArrayAdapter keeps the list, so getItem and getCount below read the same entries.
        super(activity, R.layout.place_suggestion_element, places);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep state from earlier binds. Each bind method therefore sets the
        // visibility and typeface of every view it uses.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // attachToRoot is false because the list view attaches the returned row itself.
            view = inflater.inflate(R.layout.place_suggestion_element, parent, false);
        }
        PlaceResult result = getItem(position);
        // A saved place wins even if JSON is also present, and the hint row is chosen only when
        // there is neither.
        if (result.hasPlace())
            bindPlace(result, view);
        else if (result.getJson() == null)
            bindHint(view);
        else
            bindJsonPlace(result, view);
        // The divider is hidden only on the last row. It is set both ways because a recycled last
        // row may later sit in the middle.
        if (position == getCount() - 1)
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        else
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        return view;
    }

    private void bindHint(View view) {
        // The string resource is a format taking two arguments, in order: the icon's img tag and
        // the escaped query.
        String text = getContext().getString(R.string.tap_done_to_add);
        // The query is user text, so escape it before it goes into the HTML
        String safeQuery = query == null ? null : TextUtils.htmlEncode(query);
        // The img src value is ignored: CheckIconImageGetter returns the same icon for any source.
        String html = "<html><body><i>" + String.format(text, "<img src=\"dummy\"/>", safeQuery) + "</i></body></html>";
        TextView firstLine = (TextView) view.findViewById(R.id.first_line);
        // Only the hint row sets a background on first_line.
        firstLine.setBackgroundColor(0xc7cdaf);
        ImageView placeIcon = (ImageView) view.findViewById(R.id.place_icon);
        placeIcon.setVisibility(View.VISIBLE);
        TextView secondLine = (TextView) view.findViewById(R.id.second_line);
        firstLine.setTypeface(null, Typeface.NORMAL);
        secondLine.setVisibility(View.GONE);
        // The hint row uses the same my-places icon as a saved place, in the place_icon ImageView.
        placeIcon.setImageResource(R.drawable.myplacesicon);
        view.findViewById(R.id.fs_place_icon).setVisibility(View.GONE);
        // Html.fromHtml calls the getter once for each img tag in the text.
        firstLine.setText(Html.fromHtml(html, new CheckIconImageGetter(this), null));
    }

    /**
     * Shows a saved place as its name over its address formatted by AddressUtil. It uses the
     * place_icon ImageView and hides the fs_place_icon TextView.
     */
    private static void bindPlace(PlaceResult result, View view) {
        TextView firstLine = (TextView) view.findViewById(R.id.first_line);
        ImageView placeIcon = (ImageView) view.findViewById(R.id.place_icon);
        placeIcon.setVisibility(View.VISIBLE);
        view.findViewById(R.id.fs_place_icon).setVisibility(View.GONE);
        TextView secondLine = (TextView) view.findViewById(R.id.second_line);
        firstLine.setTypeface(null, Typeface.NORMAL);
        secondLine.setVisibility(View.VISIBLE);
        firstLine.setText(result.getPlace().getPlaceName());
        secondLine.setText(AddressUtil.formatPlace(result.getPlace()));
        placeIcon.setImageResource(R.drawable.myplacesicon);
    }

    private static void bindJsonPlace(PlaceResult result, View view) {
        TextView firstLine = (TextView) view.findViewById(R.id.first_line);
        // Here the icon view is a TextView, which is what CuisineManager.applyCuisineIcon is
        // given.
        TextView placeIcon = (TextView) view.findViewById(R.id.fs_place_icon);
        placeIcon.setVisibility(View.VISIBLE);
        view.findViewById(R.id.place_icon).setVisibility(View.GONE);
        TextView secondLine = (TextView) view.findViewById(R.id.second_line);
        JSONObject place = result.getJson();

        firstLine.setTypeface(null, Typeface.NORMAL);
        secondLine.setVisibility(View.VISIBLE);
        try {
            // If "name" is missing, getString throws before the address and icon are set. A
            // recycled row then keeps its earlier text and icon there.
            firstLine.setText(place.getString("name"));
            // The address may be empty; the second line stays visible even then.
            secondLine.setText(formatAddress(place));
            bindCategories(place, placeIcon);
        } catch (JSONException e) {
            Log.e("PlaceAdapter", "Error initializing view from JSON", e);
        }
    }

    /**
     * Chooses the cuisine icon from the place's categories array through
     * CuisineManager.getCuisineCategory.
     */
    private static void bindCategories(JSONObject place, TextView placeIcon) {
        JSONArray categories = place.optJSONArray("categories");
        // A place without a categories array passes null to applyCuisineIcon.
        if (categories == null)
            CuisineManager.applyCuisineIcon(placeIcon, null);
        else
            CuisineManager.applyCuisineIcon(placeIcon, CuisineManager.getCuisineCategory(categories));
    }

    /**
     * Returns "" when the location object is missing. When it is present, the result joins address
     * and city. For example, address "A" with city "B" gives "A, B", and both empty gives "".
     */
    private static String formatAddress(JSONObject place) {
        String address;
        JSONObject location = place.optJSONObject("location");
        if (location == null)
            address = "";
        else {
            String f1 = location.optString("address");
            String f2 = location.optString("city");
            // optString yields "" for a missing key, so the comma appears only between two
            // non-empty parts. For example, "1 Main St" with an empty city gives "1 Main St".
            address = f1 + ((f1.length() > 0 && f2.length() > 0) ? ", " : "") + f2;
        }
        return address;
    }

    /**
     * Read only when a hint row is bound.
     */
    public final void setQuery(String query) {
        // Does not notify the adapter, so a hint row already on screen shows the old query until
        // it is bound again.
        this.query = query;
    }
}
