/*
 * Remove listener that receives the position of the removed item.
 */
package com.mobeta.android.dslv;

/** Told when a dragged item is removed. */
public interface h {
  void a(int which);
}
