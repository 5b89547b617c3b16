/*
 * Drag listener that receives the original and current positions while dragging.
 */
package com.mobeta.android.dslv;

/** Told while an item is dragged over a new position. */
public interface d {
  void a(int from, int to);
}
