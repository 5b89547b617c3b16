/*
 * A vertical zoom slider with a plus button at the top, a minus button at the bottom, a bar
 * between them, and an indicator placed along the bar. Touches become a position measured up from
 * the bottom of the track. Once the finger moves past a slop distance, that position is turned
 * into a fraction of the zoom range and applied through setZoomFraction. setZoomValue instead
 * clears the drag position, so onLayout places the indicator from the zoom value.
 */
package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.android.multishotcamera.DisplayUtil;
import com.evernote.android.multishotcamera.DrawableIds;

public class VerticalZoomControlBar extends ZoomControl
{
  private static final int dragSlop = DisplayUtil.dpToPx(10);
  private static final int edgePadding = DisplayUtil.dpToPx(20);
  private boolean dragging;
  private int barSize;
  private int iconSize;
  private int lastPosition = 0;
  private int trackLength;
  private int viewHeight;
  private View barView;

  public VerticalZoomControlBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.barView = new View(context);
    this.barView.setBackgroundResource(DrawableIds.buttonpane_vertical_bg);
    addView(this.barView);
  }

  /**
   * Turns a touch y into a distance up from the bottom of the track, limited to 0..trackLength.
   * Example: viewHeight 400 and barSize 60 give trackLength 280; y 200 gives 140, and y 10 gives
   * 330, clamped to 280.
   */
  private int clampPosition(int y)
  {
    int position = this.viewHeight - this.barSize - y;
    if (position < 0)
      position = 0;
    if (position > this.trackLength)
      position = this.trackLength;
    return position;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    // barSize is the plus icon's width plus 20 dp of padding on each side; the track is the height
    // left after one barSize at each end.
    this.viewHeight = h;
    this.iconSize = this.plusButton.getMeasuredWidth();
    this.barSize = (this.iconSize + 2 * edgePadding);
    this.trackLength = (this.viewHeight - 2 * this.barSize);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    boolean flag = true;
    if (isEnabled() && this.viewHeight != 0)
    {
      // The cases are MotionEvent DOWN (0), UP (1), MOVE (2), CANCEL (3) and OUTSIDE (4). DOWN
      // resets the drag state. UP, CANCEL and OUTSIDE end the gesture. Other actions are consumed
      // without effect.
      switch (event.getAction())
      {
      case 0:
        this.dragging = false;
        break;
      case 1:
      case 3:
      case 4:
        onButtonReleased();
        return flag;
      case 2:
        break;
      default:
        return flag;
      }
      int position = clampPosition((int)event.getY());
      if (!this.dragging)
      {
        int delta = this.lastPosition - position;
        // Dragging starts only once the position differs by more than 10 dp from the last applied
        // position.
        if ((delta > dragSlop) || (delta < -dragSlop))
          this.dragging = true;
      }
      Log.d("VerticalZoomControlBar", "zoom bar position: " + position);
      if (this.dragging)
      {
        // Example: position 140 on a 280 track gives a zoom fraction of 0.5.
        setZoomFraction(1.0D * position / this.trackLength);
        this.lastPosition = position;
      }
      requestLayout();
    }
    else
    {
      flag = false;
    }
   return flag;
  }

  @Override
  public final void rotateTo(int degrees)
  {
    // A relayout is requested when turning to 90 or away from it.
    if ((90 == degrees) || (90 == this.rotation))
      requestLayout();
    super.rotateTo(degrees);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Nothing is laid out until setMaxZoom gives a nonzero range, which also keeps the division
    // below from dividing by zero.
    if (this.maxZoom == 0)
      return;
    int w = right - left;
    int h = bottom - top;
    this.barView.layout(0, this.barSize, w, this.viewHeight - this.barSize);
    // A lastPosition of -1, set by setZoomValue, means the indicator is placed from
    // zoomValue/maxZoom along the track. Otherwise it follows the drag.
    int index = this.lastPosition != -1 ? this.lastPosition : (int)(1.0D * this.trackLength * this.zoomValue / this.maxZoom);
    this.plusButton.layout(0, edgePadding, w, edgePadding + this.iconSize);
    this.minusButton.layout(0, this.viewHeight - this.iconSize - edgePadding, w, this.viewHeight);
    int center = index + this.barView.getTop();
    int indicatorSize = indicator.getMeasuredWidth();
    // The indicator is centered at h - center, counted from the bottom. Example: h 400, bar top 60
    // and index 140 give center 200, so the indicator is centered at y 200.
    indicator.layout(0, h - (center + indicatorSize / 2), w, h - (center - indicatorSize / 2));
  }

  @Override
  public final void setZoomValue(int value)
  {
    super.setZoomValue(value);
    this.lastPosition = -1;
    requestLayout();
  }
}
