/*
 * Centers a counter text, held inside a rotatable layout, and a state icon within this layout.
 * onFinishInflate finds the three children by id and shows a count of 0; setCount must not run
 * before inflation finishes, because counterText is null until then. setCount and
 * setContentRotation change the content and request layout. onLayout centers the text box in the
 * top-left square whose side is min(width, height), offsets it by half the icon's width/height
 * difference, and centers the icon in the whole layout.
 */
package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.multishotcamera.DrawableIds;
import com.evernote.android.multishotcamera.ViewIds;

public class ThumbnailCounterContainer extends RelativeLayout
{
    /**
     * mWidth and mHeight hold the icon size captured at the first layout; they appear only in the
     * debug log.
     */
    private boolean sizeCached = false;
    /**
     * swapAxes selects whether the hDif offset moves the text box up (false) or left (true).
     */
    private boolean swapAxes;
    private int mWidth;
    private int mHeight;
    private int count;
	private final String logTag = "Thumbnail";
    private boolean ready = false;
    private int rotation;
    private Context context;
    public TextView counterText;
    public ImageView stateIcon;
    public RotateLayout rotatedLayout;

    public ThumbnailCounterContainer(Context context, AttributeSet attrs)
    {
      super(context, attrs);
      this.count = 0;
      this.mWidth = -1;
      this.mHeight = -1;
      this.rotation = 0;
      this.swapAxes = false;
      this.sizeCached = false;
      this.context = context;
    }

    public final void setSwapAxes(boolean s) {
      this.swapAxes = s;
    }

    @Override
    protected void onFinishInflate()
    {
      super.onFinishInflate();
      this.counterText = ((TextView)findViewById(ViewIds.counterTextId));
      this.rotatedLayout = ((RotateLayout)findViewById(ViewIds.rotatedLayoutId));
      this.stateIcon = ((ImageView)findViewById(ViewIds.stateIconId));
      // WRAP_CONTENT lets the measured text size follow the digits, which onLayout needs to center
      // them.
      RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      this.counterText.setLayoutParams(textParams);
      setCount(0);
    }

    /**
     * Runs only on the first onLayout. It runs after super.onLayout, so the icon already has its
     * default bounds.
     */
    private void cacheSize() {
      if (!this.sizeCached) {
        this.mWidth = this.stateIcon.getWidth();
        this.mHeight = this.stateIcon.getHeight();
        this.sizeCached = true;
      }
    }

    public final void setCount(int newCount) {
      this.count = newCount;
      this.counterText.setText(String.valueOf(this.count));
      requestLayout();
    }

    public final void showIconOne() {
      this.stateIcon.setImageResource(DrawableIds.stateicon_one);
    }

    public final void showIconTwo() {
      this.stateIcon.setImageResource(DrawableIds.stateicon_two);
    }

    /**
     * Passes the angle to the rotated layout and keeps it, so onLayout can swap the text
     * dimensions.
     */
    public final void setContentRotation(int degrees) {
      this.rotatedLayout.setOrientation(degrees);
      this.rotation = degrees;
      requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
      super.onLayout(changed, l, t, r, b);
      cacheSize();
      int width = r - l;
      int height = b - t;
      int size = Math.min(width, height);
      int textWidth = counterText.getMeasuredWidth();
      int textHeight = counterText.getMeasuredHeight();
      // A quarter turn swaps the text's measured width and height. This is true for 90 and 270; a
      // negative angle such as -90 gives -90 % 180 = -90, so it is not swapped.
      if (this.rotation % 180 == 90) {
        textWidth = counterText.getMeasuredHeight();
        textHeight = counterText.getMeasuredWidth();
      }
      // Example: size 80 and a 30x20 text box give top 30, bottom 50, left 25 and right 55.
      int textTop = (int)(0.5D * (size - textHeight));
      int textBottom = size - textTop;
      int textLeft = (int)(0.5D * (size - textWidth));
      int textRight = size - textLeft;
      Log.d(logTag, "counter text layout: " + textLeft + ", " + textTop + ", " + textRight + ", " + textBottom + 
    		  				" mWidth: " + this.mWidth +
    		  				" mHeight: " + this.mHeight +
    		  				" textWidth: " + textWidth +
    		  				" textHeight: " + textHeight);
      // hDif is half the icon's side difference. Example: a 60x40 icon gives 10, so the text box
      // moves 10 px up, or 10 px left when swapAxes is set.
      int hDif = Math.abs(stateIcon.getWidth() - stateIcon.getHeight())/2;
      if(!swapAxes)
          rotatedLayout.layout(textLeft, textTop - hDif, textRight, textBottom - hDif);
      else
          rotatedLayout.layout(textLeft - hDif, textTop, textRight - hDif, textBottom);

      // Centers the icon in the full layout; right and bottom mirror left and top, so it stays
      // symmetric.
      stateIcon.layout((width - stateIcon.getWidth()) / 2,
                       (height - stateIcon.getHeight()) / 2, 
                       width - (width - stateIcon.getWidth()) / 2,
                       height - (height - stateIcon.getHeight()) / 2);

	}
}
