/*
 * Self-reposting frame callback: a(int) starts it and posts it; each run scrolls the container by
 * speed times elapsed milliseconds and posts itself again; c() removes the pending post and clears
 * the flag.
 */
package com.mobeta.android.dslv;

import android.os.SystemClock;

/** Scrolls the enclosing ScrollView while an item is dragged past a scroll threshold. */
final class l implements Runnable {
  private static final int SCROLL_NONE = -1;
  private static final int SCROLL_UP = 0;

  final DragVerticalLinearLayout layout;
  private boolean scrolling;
  private int scrollDir = SCROLL_NONE;
  private long prevTime;

  l(DragVerticalLinearLayout layout) {
    this.layout = layout;
  }

  /** Whether a scroll is running. */
  final boolean a() {
    return scrolling;
  }

  /** Direction of the running scroll, or -1. */
  final int b() {
    return scrolling ? scrollDir : SCROLL_NONE;
  }

  /** Starts scrolling up (0) or down (1). */
  final void a(int dir) {
    // A second start while scrolling is ignored, so the direction cannot change mid-scroll unless
    // c() is called first.
    if (!scrolling) {
      scrolling = true;
      scrollDir = dir;
      prevTime = SystemClock.uptimeMillis();
      layout.post(this);
    }
  }

  /** Stops scrolling. */
  final void c() {
    layout.removeCallbacks(this);
    scrolling = false;
  }

  @Override
  public final void run() {
    if (!scrolling || layout.scrollContainer == null) {
      scrolling = false;
      return;
    }
    float speed;
    // Direction 0 scrolls up with a negated speed; any other value scrolls down.
    if (scrollDir == SCROLL_UP) {
      speed = -layout.dragRunnable.a((layout.upperThresholdRatio - layout.lastTouchY) / layout.upperBoundOffset, prevTime);
    } else {
      speed = layout.dragRunnable.a((layout.lastTouchY - layout.lowerThresholdRatio) / layout.lowerBoundOffset, prevTime);
    }
    long now = SystemClock.uptimeMillis();
    // With j's profile at depth 0.5 the speed is 0.25, so 16 ms of elapsed time scrolls 4 pixels.
    layout.scrollContainer.scrollBy(0, Math.round(speed * (now - prevTime)));
    prevTime = now;
    layout.post(this);
  }
}
