/*
 * Runs in AnimationTask's repost loop. Each step computes the total eased offset so far and moves
 * the image by only the part not yet applied.
 */
package com.evernote.ui.widget;

/**
 * Slides the image along a cubic ease-out curve covering a quarter of the fling velocity.
 */
final class FlingAnimation extends AnimationTask {
    final float velocityX;
    final float velocityY;
    float movedX;
    float movedY;

    FlingAnimation(ZoomableImageView view, float duration, long startTime, float velocityX, float velocityY) {
        super(view, duration, startTime);
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    @Override
    void step(float elapsed) {
        // onDown clears flingAction and a new fling replaces it, so a stale task stops moving the
        // image even while it keeps reposting until its duration ends.
        if (view.flingAction != this) {
            return;
        }
        float x = ZoomableImageView.easeOut(elapsed, 0f, velocityX / 4, duration);
        float y = ZoomableImageView.easeOut(elapsed, 0f, velocityY / 4, duration);
        // Applying only the change since the last step keeps the total travel at a quarter of the
        // velocity. For example, eased x values of 30 then 45 move the image by 30, then by 15.
        view.translateBy(x - movedX, y - movedY);
        movedX = x;
        movedY = y;
        view.centerImage();
    }
}
