package com.evernote.ui.widget;

/**
 * A timed ZoomableImageView animation: step(t) runs with the elapsed time and the task reposts
 * itself until the duration is over.
 */
abstract class AnimationTask implements Runnable {
    final ZoomableImageView view;
    final float duration;
    final long startTime;

    AnimationTask(ZoomableImageView view, float duration, long startTime) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
    }

    abstract void step(float elapsed);

    @Override
    public final void run() {
        float elapsed = Math.min(duration, System.currentTimeMillis() - startTime);
        step(elapsed);
        if (elapsed < duration) {
            view.post(this);
        }
    }
}
