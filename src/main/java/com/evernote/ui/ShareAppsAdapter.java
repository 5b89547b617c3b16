/*
 * Adapts a list of ShareTarget entries into rows that show each entry's icon and label.
 */
package com.evernote.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.food.R;

import java.util.ArrayList;

final class ShareAppsAdapter extends ArrayAdapter {
    
    final NoteShareFragment fragment;
    
    /**
     * Passes 0 as the row layout because getView inflates its own layout.
     */
    public ShareAppsAdapter(NoteShareFragment fragment, Activity context, ArrayList items) {
        super(context, 0, items);
        this.fragment = fragment;
    }
    
    /**
     * When no view is given, it inflates a row with the fragment's inflater from onCreate and
     * stores a ShareAppViewHolder as the row's tag. A reused view is refilled through that tag
     * instead. populateListItems always passes null, so each call makes a new row.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ShareAppViewHolder viewHolder;
        ShareTarget item = (ShareTarget) getItem(position);
        if (convertView == null) {
            convertView = fragment.inflater.inflate(R.layout.note_share_chooser_item, parent, false);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            TextView labelView = (TextView) convertView.findViewById(R.id.app_name);
            viewHolder = new ShareAppViewHolder(this, iconView, labelView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShareAppViewHolder) convertView.getTag();
        }
        viewHolder.icon.setImageDrawable(item.icon);
        viewHolder.label.setText(item.label);
        return convertView;
    }
}
