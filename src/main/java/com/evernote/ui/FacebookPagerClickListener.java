/*
 * Advances the photo pager of FacebookTimelineActivity by one photo per click, wrapping from the
 * last photo back to the first.
 */
package com.evernote.ui;

import android.view.View;

final class FacebookPagerClickListener implements View.OnClickListener {
    final FacebookTimelineActivity activity;

    FacebookPagerClickListener(FacebookTimelineActivity facebooktimelineactivity)
    {
        activity = facebooktimelineactivity;
    }

    public final void onClick(View view)
    {
        // With no holder, or with a single photo, the click does nothing.
        if(activity.mealHolder != null && activity.mealHolder.getCount() > 1)
        {
            // Wrap around to the first photo after the last one
            if(activity.selectedPhotoPos == activity.mealHolder.getCount() - 1)
            {
                // Example with 3 photos: position 2 jumps to 0 without animation; position 0
                // scrolls smoothly to 1, and the field is incremented before the pager call.
                activity.selectedPhotoPos = 0;
                activity.photoGallery.setCurrentItem(activity.selectedPhotoPos, false);
            } else
            {
                activity.photoGallery.setCurrentItem(++activity.selectedPhotoPos, true);
                return;
            }
        }
    }
}
