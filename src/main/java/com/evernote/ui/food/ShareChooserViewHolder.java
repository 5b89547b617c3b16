/*
 * Holds the icon and label views of one chooser row, so a recycled row is rebound without looking
 * them up again.
 */
package com.evernote.ui.food;

import android.widget.ImageView;
import android.widget.TextView;

final class ShareChooserViewHolder

{
    ImageView icon;

    final ShareChooserAdapter adapter;
    
    TextView label;

    public ShareChooserViewHolder(final ShareChooserAdapter adapter, ImageView icon, TextView label)
    {
        this.adapter = adapter;
        this.icon = icon;
        this.label = label;
    }
}
