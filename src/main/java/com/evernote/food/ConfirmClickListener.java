/*
 * Click handler that asks the owning MealActivity to open its date dialog.
 */
package com.evernote.food;

import android.view.View;

final class ConfirmClickListener
  implements View.OnClickListener
{
  final MealActivity activity;

  ConfirmClickListener(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    this.activity.showDateDialog();
  }
}
