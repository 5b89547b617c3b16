/*
 * Click handler that asks the owning MealActivity to open its time dialog.
 */
package com.evernote.food;

import android.view.View;

final class SecondClickListener
  implements View.OnClickListener
{
  final MealActivity activity;

  SecondClickListener(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    this.activity.showTimeDialog();
  }
}
