/*
 * A LinearLayout whose setOrientation is taken over to pass an angle to each Rotatable child
 * through rotateTo. It never calls super, so the layout's own orientation is left unchanged.
 */
package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class VerticalImageGallery extends LinearLayout
{
  public VerticalImageGallery(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public void setOrientation(int orientation)
  {
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      View child = getChildAt(i);
      if ((child instanceof Rotatable))
        ((Rotatable)child).rotateTo(orientation);
    }
  }
}
