/*
 * ArrayAdapter of place name strings that shows each name as the row title. It looks up that
 * name's CustomPlace in the supplied map and shows the formatted address as a subtitle, or hides
 * the subtitle when the address is empty.
 */
package com.evernote.food.meal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.food.AddressUtil;
import com.evernote.food.R;
import com.evernote.food.dao.CustomPlace;

import java.util.List;
import java.util.Map;

public final class PlaceDetailsAdapter extends ArrayAdapter<String> {
  /**
   * Keyed by the same strings as the list items. A name missing from the map passes null to
   * AddressUtil.formatPlace.
   */
  private Map<String, CustomPlace> detailsByPlace;

  public PlaceDetailsAdapter(Activity activity, List<String> strings, Map<String, CustomPlace> detailsByPlace) {
    super(activity, R.layout.place_suggestion_element, strings);

    this.detailsByPlace = detailsByPlace;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    if (rowView == null) {
      // The context is cast back to Activity, which holds because the constructor accepts only an
      // Activity.
      LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
      rowView = inflater.inflate(R.layout.place_suggestion_element, parent, false);
    }

    TextView title = (TextView) rowView.findViewById(R.id.first_line);
    ImageView icon = (ImageView) rowView.findViewById(R.id.place_icon);
    TextView subtitle = (TextView) rowView.findViewById(R.id.second_line);

    title.setText(getItem(position));
    String address = AddressUtil.formatPlace(detailsByPlace.get(getItem(position)));
    if (address != null && address.length() > 0) {
      subtitle.setText(address);
      subtitle.setVisibility(View.VISIBLE);
    } else {
      // The text is cleared as well as hidden, so a recycled row does not keep another place's
      // address.
      subtitle.setText("");
      subtitle.setVisibility(View.GONE);
    }
    icon.setImageResource(R.drawable.btn_myplaces);

    return rowView;
  }
}
