/*
 * Steps the timeline photo pager back one photo per click, and does nothing unless the adapter
 * holds more than one photo. From position 0 it jumps without animation to the last photo; with a
 * count of 4 it moves to 3. From any other position it decrements selectedPhotoPos and scrolls
 * there with animation.
 */
package com.evernote.ui;

import android.view.View;

final class PhotoPagerClickListener
  implements View.OnClickListener
{
  final FacebookTimelineActivity activity;

  PhotoPagerClickListener(FacebookTimelineActivity paramFacebookTimelineActivity)
  {
    this.activity = paramFacebookTimelineActivity;
  }

  public final void onClick(View paramView)
  {
    if ((this.activity.mealHolder != null) && (this.activity.mealHolder.getCount() > 1))
    {
      // Wraps around to the last photo when at the first one
      if (this.activity.selectedPhotoPos == 0)
      {
        this.activity.selectedPhotoPos = (-1 + this.activity.mealHolder.getCount());
        this.activity.photoGallery.setCurrentItem(this.activity.selectedPhotoPos, false);
      }
      else
      {
        FacebookTimelineActivity localFacebookTimelineActivity = this.activity;
        int i = -1 + localFacebookTimelineActivity.selectedPhotoPos;
        localFacebookTimelineActivity.selectedPhotoPos = i;
        localFacebookTimelineActivity.photoGallery.setCurrentItem(i, true);
      }
    }
  }
}
