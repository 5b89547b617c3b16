package com.evernote.ui;

/**
 * onSwipeStart fires on every move event the swipe listener handles.
 */
public interface SwipeCallback
{
  void onPageChanged(int i, int j);
  void onSwipeEnd(int i);
  void onSwipeStart();
}
