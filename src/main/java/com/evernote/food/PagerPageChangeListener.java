/*
 * Watches the photo pager to manage the caption. A drag start resets the caption, a drag that
 * settles back on the same page shows the current caption again, and every page selection
 * refreshes the photo dots.
 */
package com.evernote.food;

import android.support.v4.view.ViewPager;

final class PagerPageChangeListener
  implements ViewPager.OnPageChangeListener
{
  final MealActivity activity;
  /**
   * -1 means no drag is in progress; it holds the pager's current item from drag start until idle.
   */
  private int previousPosition;

  PagerPageChangeListener(MealActivity activity)
  {
    this.activity = activity;
    this.previousPosition = -1;
  }

  @Override
  public final void onPageScrollStateChanged(int state)
  {
    // State 1 records photoGallery.getCurrentItem() and reports a drag start. On state 0, an unchanged b()
    // value reports the drag as cancelled.
    if (state == 1)
    {
      this.previousPosition = this.activity.photoGallery.getCurrentItem();
      this.activity.photoGalleryAdapter.resetCaption();
    }
    else if (state == 0)
    {
      if (this.previousPosition == this.activity.photoGallery.getCurrentItem())
        this.activity.photoGalleryAdapter.showCurrentCaption();
      // Cleared after each idle so a stale position is never compared on the next settle.
      this.previousPosition = -1;
    }
  }

  @Override
  public final void onPageScrolled(int position, float offset, int offsetPixels)
  {
  }

  @Override
  public final void onPageSelected(int position)
  {
    this.activity.updatePhotoDots();
  }
}
