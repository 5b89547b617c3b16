/*
 * Passes the date chosen in a DatePickerDialog to MealActivity.setDate.
 */
package com.evernote.food;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateSetListener
  implements DatePickerDialog.OnDateSetListener
{
  final MealActivity activity;

  DateSetListener(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onDateSet(DatePicker picker, int year, int month, int day)
  {
    // The picker's month is zero-based, so January arrives as 0, and it is passed on unchanged.
    this.activity.setDate(year, month, day);
  }
}
