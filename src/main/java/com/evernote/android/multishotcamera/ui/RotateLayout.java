/*
 * Measures its first child with width and height swapped at 90 and 270 degrees and swaps the
 * result back, then gives the child the matching box during layout. Whenever the angle differs
 * from the one seen at the last layout, onLayout installs an instant translate, rotate and fade-in
 * layout animation that puts the child in place. setOrientation drives both passes by storing the
 * angle and requesting a layout, and dispatchTouchEvent rewrites touch points for the same angle.
 */
package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/*
 * This is a layout which handles rotation of its single child. For 90 and 270 degrees the child is measured and laid
 * out with width and height swapped, and a layout animation translates and rotates it into place. Touch events are
 * mapped into the rotated coordinates.
 */
public class RotateLayout extends ViewGroup implements Rotatable {

    /** The current orientation. */
    private int orientation;

    /** The rotated view. */
    private View child;

    /**
     * Angle seen at the last layout that built an animation; because it starts at 0, an unrotated
     * first layout builds none.
     */
    private int lastOrientation;

    private boolean animateOnShow = true;

    /**
     * Set when the animation gets a listener; onDraw draws nothing while it stays true.
     */
    boolean animating = false;

    private Context context;

    public RotateLayout(Context context) {
        super(context);
        this.context = context;
        setBackgroundResource(android.R.color.transparent);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundResource(android.R.color.transparent);
    }

    @Override
    protected void onFinishInflate() {
        // Every other method uses this child alone, so any further children are neither measured
        // nor laid out.
        child = getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offsetX = 0;
        int offsetY = 0;
        int rotation = 0;
        int width = right - left;
        int height = bottom - top;

        switch (orientation) {
        case 0:
            // no offset and no rotation needed
            child.layout(0, 0, width, height);
            break;
        case 90:
            child.layout(0, 0, height, width);
            // Half the gap between measured width and height, e.g. 800x480 gives 400 - 240 = 160
            // for both; the animation translates by the negated value.
            offsetX = child.getMeasuredWidth() / 2 - child.getMeasuredHeight() / 2;
            offsetY = child.getMeasuredWidth() / 2 - child.getMeasuredHeight() / 2;
            rotation = -90;
            break;
        case 180:
            child.layout(0, 0, width, height);
            rotation = 180;
            break;
        case 270:
            child.layout(0, 0, height, width);
            // Negated, so the same 800x480 child is shifted by +160 on both axes instead.
            offsetX = -(child.getMeasuredWidth() / 2 - child.getMeasuredHeight() / 2);
            offsetY = -(child.getMeasuredWidth() / 2 - child.getMeasuredHeight() / 2);
            rotation = 90;
            break;
        }

        // The animation is rebuilt only when the angle changes, so repeated layouts at one angle
        // keep the current one.
        if (orientation != lastOrientation) {
            lastOrientation = orientation;

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0.0f, -offsetX, 0.0f, -offsetY);
            // Zero durations with fill before and after apply each end state at once and hold it:
            // the child is moved, turned about its centre and fully opaque.
            translateAnimation.setDuration(0);
            translateAnimation.setFillBefore(true);
            translateAnimation.setFillAfter(true);

            RotateAnimation rotateAnimation = new RotateAnimation(
                    0.0f, rotation, child.getMeasuredWidth() / 2, child.getMeasuredHeight() / 2);
            rotateAnimation.setDuration(0);
            rotateAnimation.setFillBefore(true);
            rotateAnimation.setFillAfter(true);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillBefore(true);
            alphaAnimation.setFillAfter(true);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(rotateAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(0);
            animationSet.setStartOffset(0);
            animationSet.setFillBefore(true);
            animationSet.setFillAfter(true);

            // animateOnShow is never cleared in this class, so this depends on the layout being
            // visible.
            if (animateOnShow && getVisibility() == View.VISIBLE) {
                animating = true;
                animationSet.setAnimationListener(new LayoutAnimationListener(this));
            }

            LayoutAnimationController animationController = new LayoutAnimationController(animationSet, 0.0f);
            setLayoutAnimation(animationController);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;

        switch (orientation) {
        case 0:
        case 180:
            measureChild(child, widthSpec, heightSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
            break;
        case 90:
        case 270:
            // note that we swap the width and height as dimension
            measureChild(child, heightSpec, widthSpec);
            // Swapped back, so a child measured 800x480 makes this layout 480x800.
            width = child.getMeasuredHeight();
            height = child.getMeasuredWidth();
            break;
        }

        // An angle other than 0, 90, 180 or 270 measures nothing and reports 0x0.
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (animating) {
            return;
        }
        super.onDraw(canvas);
    }

    @Override
    public final void setOrientation(int orientation) {
        Log.d("RotateLayout", "setOrientation=" + orientation);
        // For example, 450 becomes 90 and 360 becomes 0.
        orientation = orientation % 360;
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.d("RotateLayout", "x: " + event.getX() + " y: " + event.getY());
        // map the touch point into the rotated coordinates
        switch (orientation) {
        case 0:
            break;
        case 90:
            // setLocation edits the event in place before the superclass dispatches it. At 90
            // degrees (x, y) becomes (height - y, x), e.g. y 100 in an 800-high layout gives x
            // 700.
            event.setLocation(this.getHeight() - event.getY(), event.getX());
            break;
        case 180:
            event.setLocation(this.getWidth() - event.getX(), this.getHeight() - event.getY());
            break;
        case 270:
            event.setLocation(event.getY(), this.getWidth() - event.getX());
            break;
        }

        return super.dispatchTouchEvent(event);
    }

}
