package com.evernote.android.multishotcamera;

import com.evernote.food.R;

/**
 * Integer resource ids that must match the ids in the packaged resources.
 */
public final class ViewIds {
   public static final int secondId = R.color.multishot_accent;
}
