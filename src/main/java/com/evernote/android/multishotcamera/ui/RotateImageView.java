package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

// This is used to rotate the UI elements in the view finder and the panel
public class RotateImageView extends TwoStateImageView implements Rotatable {

    private int drawAngle = 0;

    private int startAngle = 0;

    private int targetAngle = 0;

    private boolean clockwise = false;

    private boolean animate = true;

    private long startTime = 0;

    private long endTime = 0;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final int getTargetAngle() {
        return targetAngle;
    }

    @Override
    public void setOrientation(int degree) {
        // make sure degree is positive
        degree = (degree >= 0) ? (degree % 360) : (degree % 360 + 360);

        // Normalized to [0, 360), e.g. -90 becomes 270 and 450 becomes 90, so equal angles compare
        // equal here.
        if (degree != targetAngle) {
            targetAngle = degree;

            // calculate the starting angle
            startAngle = drawAngle;
            startTime = AnimationUtils.currentAnimationTimeMillis();

            // calculate the travel distance
            int d = targetAngle - drawAngle;

            // calculate the difference in the range [-180, 180]
            int diff = (d >= 0) ? d : d + 360;
            // This picks the shorter way round. From 270 to 0, d = -270 and diff = 90, so the turn
            // is clockwise. Exactly 180 also counts as clockwise.
            diff = (diff > 180) ? diff - 360 : diff;

            // calculate the clockwise and travel distance
            clockwise = (diff >= 0);

            // time = 1000 * |d| / 270
            endTime = startTime + Math.abs(diff) * 1000 / 270;

            invalidate();
        }
    }

    // Draw the view according to drawAngle
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable current = getDrawable();

        // draw the drawable when it is valid
        if (current != null) {
            // get the size of the drawable
            Rect bounds = current.getBounds();
            int w = bounds.right - bounds.left;
            int h = bounds.bottom - bounds.top;

            // A zero-sized drawable would give a zero divisor in the scale factor below, so
            // nothing is drawn.
            if (w == 0 || h == 0) {
                return;
            }

            // Each draw uses the target angle directly.
            drawAngle = targetAngle;

            // find out the padding
            int pl = this.getPaddingLeft();
            int pr = this.getPaddingRight();
            int pt = this.getPaddingTop();
            int pb = this.getPaddingBottom();

            // the canvas span on these dimensions
            int wv = this.getWidth() - pl - pr;
            int hv = this.getHeight() - pt - pb;

            int saveCount = canvas.getSaveCount();

            // if the FIT_CENTER mode was set, (wv/hv) could be less than (w/h)
            if (getScaleType() == ImageView.ScaleType.FIT_CENTER && (wv < w || hv < h)) {
                // scale the drawable down to the view's size
                float scaleFactor = Math.min((float) wv / w, (float) hv / h);
                canvas.scale(scaleFactor, scaleFactor, wv / 2.0f, hv / 2.0f);
            }

            // translate to the center of the view
            canvas.translate(pl + wv / 2, pt + hv / 2);

            // rotate the canvas
            canvas.rotate(-drawAngle);

            // translate to the center of the drawable
            canvas.translate(-w / 2, -h / 2);

            current.draw(canvas);

            canvas.restoreToCount(saveCount);
        }
    }
}
