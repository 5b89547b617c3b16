/*
 * When a(from, to) is called, moves a photo within the meal, refreshes the gallery adapter and
 * saves the meal at once.
 */
package com.evernote.food;

import com.mobeta.android.dslv.g;

final class DragSortListener
  implements g
{
  final MealActivity activity;

  DragSortListener(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void a(int from, int to)
  {
    this.activity.meal.movePhoto(from, to);
    this.activity.photoGalleryAdapter.notifyDataSetChanged();
    this.activity.mealSaverTask.saveNow(false);
  }
}
