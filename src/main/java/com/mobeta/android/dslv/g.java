/*
 * Drop listener that receives the item's starting and final positions.
 */
package com.mobeta.android.dslv;

/** Told when a dragged item is dropped at a new position. */
public interface g {
  void a(int from, int to);
}
