/*
 * Frames a RotateThumbnailImageView with a margin and places a badge icon in a corner chosen by
 * the rotation. The constructors read the margin and padding dimensions, then add the image view
 * and the badge. setThumbnail sizes the image view from this layout's own params once they hold
 * positive values, then forwards the bitmap. applySize copies the image view's fitted size back
 * into this layout's params plus the margins. setHighlighted switches the margin and the badge
 * visibility, and rotateTo stores the angle, forwards it, and drives the badge placement in
 * onLayout.
 */
package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evernote.android.multishotcamera.DimenIds;
import com.evernote.android.multishotcamera.DrawableIds;
import com.evernote.android.multishotcamera.ColorIds;

public class Thumbnail extends RelativeLayout implements Rotatable {
    private final String logTag = "Thumbnail";
    private Context context;
    /**
     * sizeReady turns true once prepareImage has sized the image view, and from then on it never
     * goes back to false. hasImage is set on the first forwarded thumbnail.
     */
    private boolean sizeReady = false, hasImage;
    private int layoutWidth = -1, layoutHeight = -1, imageWidth= -1, imageHeight= -1,
    		unusedSize= -1, rotation = 0;
    /**
     * currentMargin is the margin applied to all four sides of the image view; it starts at
     * selectedMargin.
     */
    int normalMargin, selectedMargin, currentMargin, padding;

    public RotateThumbnailImageView imageView;
    public ImageView badgeView;

    public Thumbnail(Context context)
    {
      super(context);
      this.hasImage = false;
      this.selectedMargin = ((int)getResources().getDimension(DimenIds.selectedMargin));
      this.normalMargin = ((int)getResources().getDimension(DimenIds.normalMargin));
      this.currentMargin = this.selectedMargin;
      this.padding = ((int)getResources().getDimension(DimenIds.padding));
      this.context = context;
      this.imageView = createImageView(this.context);
      this.badgeView = createIconView(this.context, DrawableIds.badge_icon);
      // The badge is a square with a side of twice (selectedMargin + padding). Example:
      // selectedMargin 4 and padding 2 give 12 px, which spans the margin plus the image padding
      // at a corner.
      RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(2 * (this.selectedMargin + this.padding), 2 * (this.selectedMargin + this.padding));
      this.badgeView.setLayoutParams(badgeParams);
    }

    public Thumbnail(Context context, AttributeSet attrs)
    {
      // Same setup as the one-argument constructor. The image view is added before the badge, so
      // the badge draws on top of it.
      super(context, attrs);
      this.hasImage = false;
      this.selectedMargin = ((int)getResources().getDimension(DimenIds.selectedMargin));
      this.normalMargin = ((int)getResources().getDimension(DimenIds.normalMargin));
      this.currentMargin = this.selectedMargin;
      this.padding = ((int)getResources().getDimension(DimenIds.padding));
      this.context = context;
      this.imageView = createImageView(this.context);
      this.badgeView = createIconView(this.context, DrawableIds.badge_icon);
      RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(2 * (this.selectedMargin + this.padding), 2 * (this.selectedMargin + this.padding));
      this.badgeView.setLayoutParams(badgeParams);
    }

    /**
     * Until this layout's params hold positive width and height, it returns false and retries on
     * the next call. MATCH_PARENT and WRAP_CONTENT are negative, so they count as not ready. The
     * image view gets this layout's size minus its own padding, currentMargin on every side, inner
     * padding and a background color. FIT_END means the image view's onDraw skips its FIT_CENTER
     * shrink step. The width set here becomes baseWidth in the image view's computeSize.
     */
    private boolean prepareImage()
    {
      if (!this.sizeReady)
      {
        ViewGroup.LayoutParams mLayoutParams = getLayoutParams();
        this.layoutWidth = mLayoutParams.width;
        this.layoutHeight = mLayoutParams.height;
        if ((this.layoutWidth > 0) && (this.layoutHeight > 0))
        {
          RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(this.layoutWidth - getPaddingLeft() - getPaddingRight(), this.layoutHeight - getPaddingTop() - getPaddingBottom());
          imageParams.setMargins(this.currentMargin, this.currentMargin, this.currentMargin, this.currentMargin);
          this.imageView.setLayoutParams(imageParams);
          this.imageView.setPadding(this.padding, this.padding, this.padding, this.padding);
          this.imageView.setBackgroundColor(getResources().getColor(ColorIds.secondId));
          this.imageView.setScaleType(ImageView.ScaleType.FIT_END);
          this.sizeReady = true;
        }
      }
      return this.sizeReady;
    }

    /**
     * Changes only the image view's margins and the badge. This layout's own size keeps the old
     * margin until applySize is called again.
     */
    public final void setHighlighted(boolean shouldHighlight)
    {
      if (shouldHighlight)
        this.currentMargin = this.selectedMargin;
      else
        this.currentMargin = this.normalMargin;
      RelativeLayout.LayoutParams mLayoutParams;
      mLayoutParams =(RelativeLayout.LayoutParams)this.imageView.getLayoutParams();
	  mLayoutParams.setMargins(this.currentMargin, this.currentMargin, this.currentMargin, this.currentMargin);
	  this.imageView.setLayoutParams(mLayoutParams);
      setBadgeVisible(shouldHighlight);
    }

    private void setBadgeVisible(boolean visible)
    {
      if (visible)
        this.badgeView.setVisibility(View.VISIBLE);
      else
        this.badgeView.setVisibility(View.GONE);
    }

    /**
     * Stores the raw angle without normalizing it. onLayout matches only exactly 0, 90, 180 or
     * 270; any other value leaves the badge where the default layout put it.
     */
    @Override
    public final void rotateTo(int degrees)
    {
      this.rotation = degrees;
      if (this.imageView != null)
        this.imageView.rotateTo(degrees);
    }

    /**
     * Example: a fitted size of 100x77 with margin 4 makes this layout 108x85, or 85x108 at 90 and
     * 270 degrees.
     */
    public final void applySize()
    {
      if (this.imageView != null)
      {
        this.imageView.applySize();
        this.imageWidth = this.imageView.fittedWidth;
        this.imageHeight = this.imageView.fittedHeight;
        android.view.ViewGroup.LayoutParams mLayoutParams = getLayoutParams();
		if ((this.rotation == 90) || (this.rotation == 270))
		{
		  mLayoutParams.width = (this.imageHeight + 2 * this.currentMargin);
		  mLayoutParams.height = (this.imageWidth + 2 * this.currentMargin);
		}
		else
		{
		  mLayoutParams.width = (this.imageWidth + 2 * this.currentMargin);
		  mLayoutParams.height = (this.imageHeight + 2 * this.currentMargin);
		}
		setLayoutParams(mLayoutParams);
      }
    }

    /**
     * Returns false without touching the image while the size is unknown, so the caller can call
     * again after layout params are set. A null bitmap is still forwarded and still sets hasImage.
     */
    public final boolean setThumbnail(Bitmap bitmap)
    {
    	boolean sizeReady;
    	if (prepareImage())
        {
          this.imageView.setThumbnail(bitmap);
          sizeReady = this.sizeReady;
          this.hasImage = true;
          
        }
        else
          sizeReady = false;
      return sizeReady;
    }

    private ImageView createIconView(Context context, int resId)
    {
      ImageView imageView = new ImageView(context);
      imageView.setImageResource(resId);
      addView(imageView);
      return imageView;
    }

    private RotateThumbnailImageView createImageView(Context context)
    {
      RotateThumbnailImageView mRotateThumbnailImageView = new RotateThumbnailImageView(context);
      addView(mRotateThumbnailImageView);
      return mRotateThumbnailImageView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
      // After the default layout, moves the badge to a corner. The frame extent is the image size
      // plus twice selectedMargin, whatever the current margin is. Example at 270: image width
      // 100, margin 4 and badge 12 put the badge at x 96..108, y 0..12.
      super.onLayout(changed, left, top, right, bottom);
      switch (this.rotation)
      {
      case 0:  //setting badge to top-left
        this.badgeView.layout(0, 0, this.badgeView.getWidth(), this.badgeView.getHeight());
        return;
      case 90: //setting badge to bottom-left
        this.badgeView.layout(0, this.imageView.getHeight() + 2 * this.selectedMargin - this.badgeView.getHeight(), this.badgeView.getWidth(), this.imageView.getHeight() + 2 * this.selectedMargin);
        return;
      case 180://setting badge to bottom-right
        this.badgeView.layout(this.imageView.getWidth() + 2 * this.selectedMargin - this.badgeView.getWidth(), this.imageView.getHeight() + 2 * this.selectedMargin - this.badgeView.getHeight(), this.imageView.getWidth() + 2 * this.selectedMargin, this.imageView.getHeight() + 2 * this.selectedMargin);
        return;
      case 270://setting badge to top-right
        this.badgeView.layout(this.imageView.getWidth() + 2 * this.selectedMargin - this.badgeView.getWidth(), 0, this.imageView.getWidth() + 2 * this.selectedMargin, this.badgeView.getHeight());
      }
    }
}
