/*
 * Passes the hour and minute chosen in a TimePickerDialog to MealActivity.setTime.
 */
package com.evernote.food;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimeSetListener
  implements TimePickerDialog.OnTimeSetListener
{
  final MealActivity activity;

  TimeSetListener(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onTimeSet(TimePicker picker, int hour, int minute)
  {
    // The hour is 0 to 23 whatever the dialog's display mode.
    this.activity.setTime(hour, minute);
  }
}
