package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.android.multishotcamera.DisplayUtil;
import com.evernote.android.multishotcamera.DrawableIds;

/**
 * Horizontal zoom bar: minus at the left, plus at the right; the horizontal twin of
 * VerticalZoomControlBar.
 */
public class ZoomControlBar extends ZoomControl
{
  private static final int dragSlop = DisplayUtil.dpToPx(10);
  private static final int edgePadding = DisplayUtil.dpToPx(20);
  private boolean dragging;
  private int barSize;
  private int iconSize;
  private int lastPosition = 0;
  private int trackLength;
  private int viewWidth;
  private View barView;

  public ZoomControlBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.barView = new View(context);
    this.barView.setBackgroundResource(DrawableIds.buttonpane_vertical_bg);
    addView(this.barView);
  }

  private int clampPosition(int x)
  {
    int position = x - this.barSize;
    if (position < 0)
      position = 0;
    if (position > this.trackLength)
      position = this.trackLength;
    return position;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    this.viewWidth = w;
    this.iconSize = this.plusButton.getMeasuredWidth();
    this.barSize = (this.iconSize + 2 * edgePadding);
    this.trackLength = (this.viewWidth - 2 * this.barSize);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    if (!isEnabled() || this.viewWidth == 0)
      return false;
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.dragging = false;
      break;
    case MotionEvent.ACTION_MOVE:
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_OUTSIDE:
      onButtonReleased();
      return true;
    default:
      return true;
    }
    int position = clampPosition((int)event.getX());
    if (!this.dragging)
    {
      int delta = this.lastPosition - position;
      if ((delta > dragSlop) || (delta < -dragSlop))
        this.dragging = true;
    }
    if (this.dragging)
    {
      setZoomFraction(1.0D * position / this.trackLength);
      this.lastPosition = position;
    }
    requestLayout();
    return true;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    if (this.maxZoom == 0)
      return;
    int h = bottom - top;
    this.barView.layout(this.barSize, 0, this.viewWidth - this.barSize, h);
    int index = this.lastPosition != -1 ? this.lastPosition : (int)(1.0D * this.trackLength * this.zoomValue / this.maxZoom);
    this.minusButton.layout(edgePadding, 0, edgePadding + this.iconSize, h);
    this.plusButton.layout(this.viewWidth - this.iconSize - edgePadding, 0, this.viewWidth - edgePadding, h);
    int center = index + this.barView.getLeft();
    int indicatorSize = indicator.getMeasuredWidth();
    indicator.layout(center - indicatorSize / 2, 0, center + indicatorSize / 2, h);
  }

  @Override
  public final void setZoomValue(int value)
  {
    super.setZoomValue(value);
    this.lastPosition = -1;
    requestLayout();
  }
}
