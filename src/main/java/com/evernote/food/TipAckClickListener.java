/*
 * Hides the image reorder tip and stores in preferences, under ImageReorderTipAck, that it was
 * acknowledged.
 */
package com.evernote.food;

import android.content.SharedPreferences;
import android.view.View;

final class TipAckClickListener
  implements View.OnClickListener
{
  final MealActivity activity;
  final SharedPreferences preferences;

  TipAckClickListener(MealActivity activity, SharedPreferences preferences)
  {
    this.activity = activity;
    this.preferences = preferences;
  }

  @Override
  public final void onClick(View view)
  {
    // A gone tip takes no space.
    this.activity.reorderImageTip.setVisibility(View.GONE);
    // commit writes synchronously, so the flag is stored before the click handler returns.
    this.preferences.edit().putBoolean("ImageReorderTipAck", true).commit();
  }
}
