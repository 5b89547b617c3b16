/*
 * When a(int) is called, fetches the item at that position from MealActivity.photoListAdapter and
 * passes it to remove.
 */
package com.evernote.food;

import com.mobeta.android.dslv.h;

final class DragRemoveListener
  implements h
{
  final MealActivity activity;

  DragRemoveListener(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void a(int position)
  {
    this.activity.photoListAdapter.remove(this.activity.photoListAdapter.getItem(position));
  }
}
