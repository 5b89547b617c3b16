/*
 * Tells a meal gallery adapter that its data changed. It is built by MealContentSyncListener and
 * posted to a view's handler, so the notification runs on that view's thread.
 */
package com.evernote.food;

import com.evernote.food.meal.MealGalleryAdapter;

final class NotifyAdapterRunnable implements Runnable {

  final MealContentSyncListener listener;
  final MealGalleryAdapter adapter;

  NotifyAdapterRunnable(MealContentSyncListener mealcontentsynclistener, MealGalleryAdapter mealgalleryadapter)
  {
      this.listener = mealcontentsynclistener;
      this.adapter = mealgalleryadapter;
  }

  @Override
  public final void run()
  {
      // Makes the gallery redraw, so a photo whose download failed is shown again in its current
      // state.
      this.adapter.notifyDataSetChanged();
  }
}
