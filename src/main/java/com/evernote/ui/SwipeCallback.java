package com.evernote.ui;

/**
 * onSwipeMove fires on every move event the swipe listener handles.
 */
public interface SwipeCallback
{
  void onPageChanged(int i);
  void onPageScrolled(int i, int j);
  void onSwipeMove();
}
