package com.evernote.android.multishotcamera;

import com.evernote.food.R;

public final class DimenIds {
   public static final int side_panel_min_size = R.dimen.side_panel_min_size;
   public static final int thumbnail_grid_min_size = R.dimen.thumbnail_grid_min_size;
   public static final int selectedMargin = R.dimen.thumbnail_selected_margin;
   public static final int normalMargin = R.dimen.thumbnail_normal_margin;
   public static final int padding = R.dimen.thumbnail_padding;
   public static final int iconSize = R.dimen.camera_icon_size;
}
