/*
 * Ignores the time argument; speed is half a pixel per millisecond at full depth.
 */
package com.mobeta.android.dslv;

/** Default scroll profile: speed grows linearly with the depth into the scroll region. */
final class j implements e {
  private static final float MAX_SCROLL_SPEED = 0.5f;

  final DragVerticalLinearLayout layout;

  j(DragVerticalLinearLayout layout) {
    this.layout = layout;
  }

  @Override
  public final float a(float w, long t) {
    // Depth 0.5 gives a speed of 0.25.
    return MAX_SCROLL_SPEED * w;
  }
}
