/*
 * The base class for zoom widgets. It builds the plus button, the indicator and the minus button
 * in that order, holds maxZoom and zoomValue, and turns button actions or fractions into new zoom
 * values. In non-continuous mode, applyZoom clamps the value to 0..maxZoom, reports it to the
 * ZoomCallback and stores it. rotateTo forwards the angle to each RotateImageView child, and
 * subclasses lay the children out.
 */
package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evernote.android.multishotcamera.DrawableIds;

public abstract class ZoomControl extends RelativeLayout implements Rotatable
{ 
  protected RotateImageView minusButton;
  protected RotateImageView plusButton;
  protected ZoomListener zoomListener;
  protected ImageView indicator;
  /**
   * pendingAction holds the last action passed to performAction.
   */
  int pendingAction;
  private Handler handler;
  private boolean continuous;
  private int stepSize = 1;
  /**
   * autoHideTask is posted after each non-continuous action and removed when the button is
   * released.
   */
  protected final Runnable autoHideTask = new AutoHideTask(this);private ZoomCallback zoomCallback;
  protected int rotation;
  protected int maxZoom;
  protected int zoomValue;



  public ZoomControl(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.plusButton = createRotateImageView(context, DrawableIds.plus_icon);
    this.indicator = createImageView(context, DrawableIds.indicator_icon);
    this.minusButton = createRotateImageView(context, DrawableIds.minus_icon);
    this.handler = new Handler();
  }

  private ImageView createImageView(Context context, int resId)
  {
    ImageView imageView = new ImageView(context);
    imageView.setImageResource(resId);
    addView(imageView);
    return imageView;
  }

  private RotateImageView createRotateImageView(Context context, int resId)
  {
    RotateImageView rotateImageView = new RotateImageView(context);
    rotateImageView.setImageResource(resId);
    addView(rotateImageView);
    return rotateImageView;
  }

  /**
   * Releases the indicator's pressed state; in non-continuous mode it also cancels any
   * autoHideTask still pending.
   */
  public final void onButtonReleased()
  {
    this.indicator.setPressed(false);
    notifyCallback();
    if (!this.continuous)
      this.handler.removeCallbacks( autoHideTask);
    if (this.zoomListener != null)
    {
      ZoomListener listener = this.zoomListener;
    }
  }

  public final void setMaxZoom(int value)
  {
    this.maxZoom = value;
    requestLayout();
  }

  public final void setZoomCallback(ZoomCallback callback)
  {
    this.zoomCallback = callback;
  }

  /**
   * Call setMaxZoom first: with maxZoom 0, any positive value throws. The new value is stored
   * without being reported to the callback.
   */
  public void setZoomValue(int value)
  {
    if ((value < 0) || (value > this.maxZoom))
      throw new IllegalArgumentException("Invalid zoom value:" + value);
    this.zoomValue = value;
    invalidate();
  }

  public final void setContinuous(boolean continuous)
  {
    this.continuous = continuous;
  }

  /**
   * Returns false at the limit; otherwise it steps by stepSize through applyZoom, which always
   * returns true.
   */
  private boolean canZoomIn()
  {
    return this.zoomValue == this.maxZoom ? false : applyZoom(this.zoomValue + this.stepSize);
  }

  private boolean canZoomOut()
  {
    return this.zoomValue == 0 ? false : applyZoom(this.zoomValue - this.stepSize);
  }

  private void notifyCallback()
  {
    if (this.continuous && this.zoomCallback != null)
    {
      ZoomCallback callback = this.zoomCallback;
    }
  }

  // 0 zooms in, 1 zooms out, 2 only notifies
  void performAction(int action, boolean immediate)
  {
    this.pendingAction = action;
    switch (action)
    {
    case 0:
      canZoomIn();
      break;
    case 1:
      canZoomOut();
      break;
    case 2:
      notifyCallback();
      break;
    default:
      break;
    }
    // The delay is 1000 / maxZoom ms in integer math; for example, maxZoom 10 gives 100 ms.
    if (!this.continuous)
      this.handler.postDelayed( autoHideTask, 1000 / this.maxZoom);
  }

  /**
   * The fraction is truncated; for example, 0.55 with maxZoom 10 gives 5. An unchanged value is
   * skipped.
   */
  protected final void setZoomFraction(double fraction)
  {
    int value = (int)(fraction * this.maxZoom);
    if (this.zoomValue != value)
      applyZoom(value);
  }

  /**
   * Without a callback, nothing is stored and zoomValue stays as it was. In non-continuous mode,
   * out-of-range values are clamped first, so 12 with maxZoom 10 becomes 10. The callback hears
   * the value before zoomValue is updated.
   */
  private boolean applyZoom(int value)
  {
    if (this.zoomCallback != null)
    {
      if (this.continuous)
      {
        boolean zoomOut = value < this.zoomValue;
        if (((!zoomOut) && (this.zoomValue != this.maxZoom)) || ((zoomOut) && (this.zoomValue != 0)))
        {
          ZoomCallback callback = this.zoomCallback;
        }
      }
      else
      {
        if (value > this.maxZoom)
          value = this.maxZoom;
        if (value < 0)
          value = 0;
        this.zoomCallback.onZoomChanged(value);
        this.zoomValue = value;
      }
    }
    return true;
  }

  @Override
  public void rotateTo(int degrees)
  { 
    // The stored angle is what VerticalZoomControlBar compares against 90. Only RotateImageView
    // children, that is the plus and minus buttons, receive the angle; the plain ImageView
    // indicator does not.
    this.rotation = degrees;

    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      View child = getChildAt(i);
      if ((child instanceof RotateImageView))
        ((RotateImageView)child).setOrientation(degrees);
    }

  }
  
  
}
