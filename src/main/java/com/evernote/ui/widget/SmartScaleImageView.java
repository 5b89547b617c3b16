/*
 * An ImageView holding three image resource ids, for small, medium and big assets, that shows only
 * the one matching the device's size class. The class is chosen once and cached in a static field
 * shared by all instances: big on Google TV, otherwise by the shortest screen edge in pixels. The
 * ids come from style attributes or from setImageResources, and applyAssetSize sets the chosen one
 * unless its id is -1.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.evernote.food.StyleAttrs;
import com.evernote.util.DeviceUtils;

public class SmartScaleImageView extends ImageView {

  /**
   * Filled by the first view constructed, using that view's context; later views reuse it.
   */
  private static AssetSize currentSize = null;

  private int smallResId;
  private int mediumResId;
  private int bigResId;

  public SmartScaleImageView(Context context) {
    super(context);
    readAttributes(null);
  }

  public SmartScaleImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(attrs);
  }

  public SmartScaleImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(attrs);
  }

  private void readAttributes(AttributeSet attrs) {
    currentSize = chooseAssetSize(getContext());

    if (null != attrs) {
      TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleAttrs.SMART_SCALE_IMAGE_VIEW);
      // -1 marks "no image for this size" and is checked in applyAssetSize.
      smallResId = ta.getResourceId(0, -1);
      mediumResId = ta.getResourceId(1, -1);
      bigResId = ta.getResourceId(2, -1);
      // Applied only when attributes exist; a view built from code shows nothing until
      // setImageResources is called.
      applyAssetSize();
    }
  }

  private static AssetSize chooseAssetSize(Context context) {
    if (null != currentSize) {
      return currentSize;
    }

    if (DeviceUtils.isGoogleTv(context)) {
      currentSize = AssetSize.BIG;
      Log.d("SmartScaleImageView", "GoogleTv, so choosing big asset");
      return currentSize;
    }

    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Taking the smaller side makes the choice the same in portrait and landscape.
    int shortestEdge = Math.min(metrics.heightPixels, metrics.widthPixels);
    Log.i("SmartScaleImageView", "isTablet() height=" + metrics.heightPixels + " width="
        + metrics.widthPixels + " shortestSide=" + shortestEdge);

    // A 1080x1920 screen has a shortest edge of 1080, giving MEDIUM; 720x1280 gives SMALL;
    // 1600x2560 gives BIG. An edge of exactly 1280 is MEDIUM and exactly 800 is SMALL.
    if (shortestEdge > 1280) {
      currentSize = AssetSize.BIG;
    } else if (shortestEdge > 800) {
      currentSize = AssetSize.MEDIUM;
    } else {
      currentSize = AssetSize.SMALL;
    }

    Log.d("SmartScaleImageView", "shortest side is " + shortestEdge
        + ", so choosing asset size +" + currentSize.name());
    return currentSize;
  }

  public final void setImageResources(int smallId, int mediumId, int bigId) {
    smallResId = smallId;
    mediumResId = mediumId;
    bigResId = bigId;
    applyAssetSize();
  }

  private void applyAssetSize() {
    // If the chosen size has id -1, the image already shown is left as it is.
    switch (currentSize) {
      case SMALL:
        if (smallResId != -1) {
          setImageResource(smallResId);
        }
        break;
      case MEDIUM:
        if (mediumResId != -1) {
          setImageResource(mediumResId);
        }
        break;
      case BIG:
        if (bigResId != -1) {
          setImageResource(bigResId);
        }
        break;
    }
  }

}
