/*
 * Shows a bitmap thumbnail that fits a box sized from the layout width and draws it rotated about
 * its center. setThumbnail computes the fitted size from the first bitmap's aspect ratio, crops
 * the bitmap to the content size, and installs it as the drawable. applySize later writes the
 * fitted size into the RelativeLayout params and swaps width and height at 90 and 270 degrees.
 * rotateTo only stores a normalized angle and invalidates, and onDraw applies that angle. The
 * view's params must be RelativeLayout params with a real width before setThumbnail runs.
 */
package com.evernote.android.multishotcamera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RotateThumbnailImageView extends TwoStateImageView implements Rotatable {
    private int baseWidth = -1;
    int fittedHeight = -1;
    int fittedWidth = -1;
    int contentWidth = -1;
    int contentHeight = -1;
    int unusedOffset = 0;
    
    private Bitmap thumbnailBitmap;
    private Drawable[] drawables;
    private boolean sizeComputed = false;
    private int drawnRotation = 0;
    private int rotation = 0;

    public RotateThumbnailImageView(Context context, AttributeSet attrs)
    {
      super(context, attrs);
    }

    public RotateThumbnailImageView(Context context)
    {
      super(context);
    }

    /**
     * Computes sizes only on the first call, so later bitmaps reuse them even if their aspect
     * ratio differs. The longer side of the bitmap fills the layout width minus padding and
     * margins, and the shorter side is scaled by the ratio. Example: a 400x300 bitmap, width 100,
     * padding 5 on each side and no margins gives contentWidth 90, contentHeight 67 (300*90/400 =
     * 67.5, truncated), fittedWidth 100 and fittedHeight 77. A square bitmap takes the else
     * branch.
     */
    private void computeSize(int bitmapWidth, int bitmapHeight)
    {
      if (!this.sizeComputed)
      {
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        this.baseWidth = mLayoutParams.width;
        if (bitmapWidth > bitmapHeight)
        {
          this.contentWidth = (this.baseWidth - getPaddingLeft() - getPaddingRight() - mLayoutParams.leftMargin - mLayoutParams.rightMargin);
          this.contentHeight = ((int)((double) bitmapHeight * this.contentWidth / bitmapWidth));
          this.fittedWidth = (this.baseWidth - mLayoutParams.leftMargin - mLayoutParams.rightMargin);
          this.fittedHeight = (this.contentHeight + (getPaddingTop() + getPaddingBottom()));
        }
        else
        {
          this.contentHeight = (this.baseWidth - getPaddingTop() - getPaddingBottom() - mLayoutParams.topMargin - mLayoutParams.bottomMargin);
          this.contentWidth = ((int)((double) bitmapWidth * this.contentHeight / bitmapHeight));
          this.fittedHeight = (this.baseWidth - mLayoutParams.topMargin - mLayoutParams.bottomMargin);
          this.fittedWidth = (this.contentWidth + (getPaddingLeft() + getPaddingRight()));
        }
      }
      this.sizeComputed = true;
    }

    /**
     * Does nothing until computeSize has run. For a quarter turn, fitted width and height trade
     * places so the laid-out box matches the rotated image, e.g. 100x77 becomes 77x100.
     */
    public final void applySize()
    {
      if (this.sizeComputed)
      {
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams)getLayoutParams();

        if ((this.rotation != 90) && (this.rotation != 270))
        {
          mLayoutParams.width = this.fittedWidth;
          mLayoutParams.height = this.fittedHeight;

        }
        else
        {
          mLayoutParams.width = this.fittedHeight;
          mLayoutParams.height = this.fittedWidth;
        }
        setLayoutParams(mLayoutParams);
      }
    }

    @Override
    public final void rotateTo(int degrees)
    {
      // Brings the angle into the 0..359 range so the 90/270 checks in applySize match. Example:
      // -90 % 360 is -90, plus 360 gives 270; 450 gives 90.
      int normalized;
      if (degrees >= 0)
        normalized = degrees % 360;
      else
        normalized = degrees % 360 + 360;
      // Redraws only when the angle actually changes.
      if (normalized != this.rotation)
      {
        this.rotation = normalized;
        invalidate();
      }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
      // Draws the drawable by hand instead of through ImageView's matrix, so the rotation below
      // takes effect.
      Drawable mDrawable = getDrawable();
      if (mDrawable == null) return; // nothing to draw

      Rect bounds = mDrawable.getBounds();
      int w = bounds.right - bounds.left;
      int h = bounds.bottom - bounds.top;

      if ((w == 0) || (h == 0)) return; // nothing to draw

      drawnRotation = rotation;

      int paddingLeft = getPaddingLeft();
      int paddingTop = getPaddingTop();
      int paddingRight = getPaddingRight();
      int paddingBottom = getPaddingBottom();
      int mw = getWidth() - paddingLeft - paddingRight;
      int mh = getHeight() - paddingTop - paddingBottom;

      int saveCount = canvas.getSaveCount();
      // Only FIT_CENTER shrinks, and only when the drawable is larger than the content area; it
      // never enlarges. Example: a 200x100 drawable in a 100x100 area scales by min(0.5, 1.0) =
      // 0.5.
      if (getScaleType() == ImageView.ScaleType.FIT_CENTER)
        if ((mw < w) || (mh < h))
        {
          float mScale = Math.min((float) mw / w, (float) mh / h);
          canvas.scale(mScale, mScale, mw / 2.0F, mh / 2.0F);
        }
      // Moves the origin to the content center, rotates by the negative angle, then shifts back by
      // half the drawable so the drawable turns about its own center.
      canvas.translate(paddingLeft + mw / 2, paddingTop + mh / 2);
      canvas.rotate(-drawnRotation);
      canvas.translate(-w / 2, -h / 2);
      mDrawable.draw(canvas);
      canvas.restoreToCount(saveCount);
    }

    /**
     * A null bitmap clears both fields and the drawable, and takes the view out of layout with
     * GONE. Otherwise, on API 8 and up, ThumbnailUtils.extractThumbnail center-crops and scales
     * the bitmap to the content size; older platforms use the bitmap as it is. Only slot 1 of the
     * drawables array is filled.
     */
    @TargetApi(8)
	public final void setThumbnail(Bitmap bitmap)
    {
      if (bitmap == null)
      {
        this.thumbnailBitmap = null;
        this.drawables = null;
        setImageDrawable(null);
        setVisibility(View.GONE);
        return;
      }

      computeSize(bitmap.getWidth(), bitmap.getHeight());
      if (Build.VERSION.SDK_INT >= 8)
        this.thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, this.contentWidth, this.contentHeight);
      else
        this.thumbnailBitmap = bitmap;
      this.drawables = new Drawable[2];
      this.drawables[1] = new BitmapDrawable(getContext().getResources(), this.thumbnailBitmap);
      setImageDrawable(this.drawables[1]);
      setVisibility(View.VISIBLE);
    }
}
