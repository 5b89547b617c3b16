/*
 * Horizontal scroll view that pages its children. init installs one horizontal LinearLayout as its
 * only child, addView puts each page inside it at pageWidth, and a SwipeTouchListener set on the
 * view handles drags. onMeasure keeps every page as wide as the view, and onLayout re-aligns the
 * scroll to currentPage. scrollToPage clamps the page, scrolls, and informs the page control and
 * the swipe callback.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal pager: pages added with addView sit side by side, each pageWidth wide, and a drag
 * snaps to a page (see SwipeTouchListener).
 */
public class SwipeView extends HorizontalScrollView
{
  /**
   * Static, so a change affects every SwipeView.
   */
  static int swipeThreshold = 60;

  LinearLayout container;
  View.OnTouchListener childTouchListener;
  /**
   * True once a move after the down event has been intercepted while a child touch listener is
   * set; every down event resets it.
   */
  boolean swipeActive;
  int downX;
  int downY;
  SwipeCallback swipeCallback;
  int currentPage;
  /**
   * Starts as the screen width and then follows the width measured in onMeasure.
   */
  int pageWidth;
  private PageControl pageControl;

  public SwipeView(Context context)
  {
    super(context);
    init(context);
  }

  public SwipeView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  private void init(Context context)
  {
    container = new LinearLayout(context);
    container.setOrientation(LinearLayout.HORIZONTAL);
    // The container is the scroll view's only child; pages are added inside it rather than to the
    // scroll view.
    super.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setHorizontalScrollBarEnabled(false);
    pageWidth = context.getResources().getDisplayMetrics().widthPixels;
    // super is called because this class's setOnTouchListener only stores the listener, and the
    // paging listener must be the one actually installed.
    super.setOnTouchListener(new SwipeTouchListener(this, (byte) 0));
  }

  @Override
  public void addView(View child)
  {
    // Only the one-argument addView is redirected. Each page gets the current pageWidth and the
    // full height.
    container.addView(child, new LinearLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Override
  public void setOnTouchListener(View.OnTouchListener listener)
  {
    // Keeps the internal SwipeTouchListener in place and stores the caller's listener in
    // childTouchListener for the touch handling.
    childTouchListener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    // The scroll view decides whether to intercept; this method only records whether a swipe is
    // under way.
    boolean intercept = super.onInterceptTouchEvent(ev);
    if (ev.getAction() == MotionEvent.ACTION_DOWN)
      swipeActive = false;
    else if (intercept && childTouchListener != null)
      swipeActive = true;
    return intercept;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // A zero width, as in an unspecified measure, is ignored. On a change, for example from 480 to
    // 800, every page's layout width becomes 800 before measuring, so each page still fills the
    // view.
    if (width > 0 && width != pageWidth)
    {
      pageWidth = width;
      for (int i = 0; i < container.getChildCount(); i++)
        container.getChildAt(i).getLayoutParams().width = width;
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
    // After a size change the old offset falls between pages, so the scroll is reset to
    // currentPage times pageWidth; for example, page 2 at 800 px scrolls to x 1600.
    if (changed)
      scrollTo(currentPage * pageWidth, 0);
  }

  public int getPageCount()
  {
    return container.getChildCount();
  }

  public int getCurrentPage()
  {
    return currentPage;
  }

  public void scrollToPage(int page)
  {
    // Clamps the page to the valid range: with 3 pages, -1 becomes 0 and 5 becomes 2. With no
    // pages the result is 0, because max is applied last.
    page = Math.max(0, Math.min(page, getPageCount() - 1));
    // Callbacks run in a fixed order: start, then page change only if the page differs, then end
    // with the new page even when the page is unchanged.
    if (swipeCallback != null)
      swipeCallback.onSwipeStart();
    int oldPage = currentPage;
    currentPage = page;
    smoothScrollTo(page * pageWidth, 0);
    if (pageControl != null)
      pageControl.setCurrentPage(page);
    if (swipeCallback != null && oldPage != page)
      swipeCallback.onPageChanged(oldPage, page);
    notifyObservers();
  }

  void notifyObservers()
  {
    if (swipeCallback != null)
      swipeCallback.onSwipeEnd(currentPage);
  }

  void enableChildrenCache()
  {
    // Acts on every page in the container, not on the container itself.
    for (int i = 0; i < container.getChildCount(); i++)
      container.getChildAt(i).setDrawingCacheEnabled(true);
  }

  void clearChildrenCache()
  {
    for (int i = 0; i < container.getChildCount(); i++)
      container.getChildAt(i).setDrawingCacheEnabled(false);
  }

  public void setPageControl(PageControl control)
  {
    pageControl = control;
    // The control is set to the page count and current page at the moment it is attached, and its
    // page changes come back through SwipeViewListener.
    control.setPageCount(getPageCount());
    control.setCurrentPage(currentPage);
    control.setOnPageChangeListener(new SwipeViewListener(this));
  }

  public void setSwipeCallback(SwipeCallback callback)
  {
    swipeCallback = callback;
  }
}
