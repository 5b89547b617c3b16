/*
 * An ImageView that draws its image rotated by rotation degrees around a pivot, with steps
 * scheduled through a Handler. The pivot, step count and step delay come from style attributes,
 * defaulting to 12 steps and 150 ms. degreesPerStep is 360/stepCount, for example 30 degrees for
 * 12 steps. startSpin, stopSpin, visibility changes, focus changes and detaching all post message
 * 1 (after stepDelay) or message 2 to spinHandler.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.evernote.food.StyleAttrs;

public class RotatingImageView extends ImageView {

  Handler spinHandler = new SpinHandler(this);
  /**
   * Guards startSpin and stopSpin so repeated calls do not queue extra messages.
   */
  boolean spinning;

  float pivotX;
  float pivotY;
  /**
   * When true, the matching pivot is a fraction of the drawable's size; when false, it is in
   * pixels.
   */
  boolean pivotXIsFraction;
  boolean pivotYIsFraction;

  int stepCount;
  float degreesPerStep;
  int stepDelay;

  /**
   * Degrees applied in draw; reset to 0 each time the view becomes visible.
   */
  float rotation;

  boolean hasWindowFocus;
  boolean attached;

  public RotatingImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RotatingImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray ta = context.obtainStyledAttributes(attrs, StyleAttrs.ROTATING_IMAGE_VIEW, defStyle, 0);
    TypedValue pivotXVal = ta.peekValue(2);
    // A fraction attribute such as "50%" is read with base 1, so pivotX holds 0.5 and draw
    // multiplies it by the drawable width. A plain number is kept as pixels, and a missing value
    // gives 0, the left or top edge.
    boolean pivotXIsFraction = pivotXVal != null && pivotXVal.type == TypedValue.TYPE_FRACTION;
    float pivotX = pivotXVal == null ? 0f
        : pivotXIsFraction ? pivotXVal.getFraction(1.0f, 1.0f) : pivotXVal.getFloat();
    TypedValue pivotYVal = ta.peekValue(3);
    boolean pivotYIsFraction = pivotYVal != null && pivotYVal.type == TypedValue.TYPE_FRACTION;
    float pivotY = pivotYVal == null ? 0f
        : pivotYIsFraction ? pivotYVal.getFraction(1.0f, 1.0f) : pivotYVal.getFloat();
    // Index 1 is the step count (default 12) and index 0 is the delay between steps in
    // milliseconds (default 150).
    int steps = ta.getInt(1, 12);
    int stepDelay = ta.getInt(0, 150);
    ta.recycle();

    this.pivotXIsFraction = pivotXIsFraction;
    this.pivotX = pivotX;
    this.pivotYIsFraction = pivotYIsFraction;
    this.pivotY = pivotY;
    this.stepCount = steps;
    this.stepDelay = stepDelay;

    initDrawable();
  }

  /**
   * Without attributes the pivot stays at 0,0 in pixels.
   */
  public RotatingImageView(Context context) {
    super(context);
    this.stepCount = 12;
    this.stepDelay = 150;
    initDrawable();
  }

  private void initDrawable() {
    degreesPerStep = 360f / stepCount;

    Drawable d = getDrawable();
    if (d != null) {
      // Bitmap filtering and anti-aliasing smooth the edges when the image is drawn at non-right
      // angles.
      d.setFilterBitmap(true);
      if (d instanceof BitmapDrawable) {
        BitmapDrawable bd = (BitmapDrawable) d;
        bd.setAntiAlias(true);
      }
    }
  }

  @Override
  public void draw(Canvas canvas) {
    // Saving and restoring the canvas confines the rotation to this view's drawing. For example,
    // 48x48 bounds with a 50% pivot rotate around (24,24). This requires a drawable to be set.
    int saveCount = canvas.save();

    Drawable drawable = getDrawable();
    Rect bounds = drawable.getBounds();
    int w = bounds.right - bounds.left;
    int h = bounds.bottom - bounds.top;

    float rotationPivotX = pivotXIsFraction ? w * pivotX : pivotX;
    float rotationPivotY = pivotYIsFraction ? h * pivotY : pivotY;
    
    canvas.rotate(rotation, rotationPivotX, rotationPivotY);

    super.draw(canvas);

    canvas.restoreToCount(saveCount);
  }

  public final void startSpin() {
    if (!spinning) {
      spinning = true;
      scheduleNextStep();
    }
  }

  public final void stopSpin() {
    if (spinning) {
      spinning = false;
      // message 2 stops the spin
      spinHandler.sendEmptyMessage(2);
    }
  }

  final void scheduleNextStep() {
    // message 1 advances the spin by one step
    spinHandler.removeMessages(1);
    spinHandler.sendEmptyMessageDelayed(1, stepDelay);
  }

  @Override
  public void setVisibility(int visibility) {
    // Compared before super.setVisibility changes the current value.
    boolean visibilityChanged = visibility != getVisibility();
    super.setVisibility(visibility);

    // Becoming visible restarts from 0 degrees; going INVISIBLE or GONE posts the stop message
    // without changing spinning.
    if (visibility == View.VISIBLE) {
      if (visibilityChanged) {
        rotation = 0f;
        scheduleNextStep();
      }
    } else {
      spinHandler.sendEmptyMessage(2);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    this.hasWindowFocus = hasWindowFocus;
    if (hasWindowFocus) {
      // Regaining focus schedules a step; losing focus posts nothing.
      scheduleNextStep();
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attached = false;
    // stopSpin posts the stop message only if a spin was started.
    stopSpin();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    attached = true;
  }

}
