/*
 * Holds the icon and label views of one share-list row, stored as the row's tag so
 * ShareAppsAdapter can refill them.
 */
package com.evernote.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class ShareAppViewHolder {
    
    final ShareAppsAdapter adapter;
    ImageView icon;
    TextView label;
    
    public ShareAppViewHolder(ShareAppsAdapter adapter, ImageView iconView, TextView labelView) {
        this.adapter = adapter;
        icon = iconView;
        label = labelView;
    }
    
}
