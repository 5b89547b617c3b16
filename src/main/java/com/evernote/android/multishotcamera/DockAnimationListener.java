package com.evernote.android.multishotcamera;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Ends the flight of a new shot to the dock: removes the flying image and refreshes the dock.
 */
final class DockAnimationListener implements Animation.AnimationListener {
    final MultiShotCameraActivity activity;

    final ImageView imageView;

    DockAnimationListener(MultiShotCameraActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.rootLayout.removeView(imageView);
                activity.thumbnailAdapter.setHighlightFirst(false);
                activity.thumbnailCounter.setCount(activity.thumbnailAdapter.getCount());
            }
        });
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
