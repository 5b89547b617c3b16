/*
 * Implemented by j; l asks it for a speed on every frame.
 */
package com.mobeta.android.dslv;

/** Scroll speed, in pixels per millisecond, for a depth w (0..1) into a scroll region at time t. */
interface e {
  float a(float w, long t);
}
