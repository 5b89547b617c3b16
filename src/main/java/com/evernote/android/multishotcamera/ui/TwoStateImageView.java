/*
 * An ImageView that fades to 40% opacity when disabled and returns to full opacity when enabled.
 * This only happens on API 11 and up, where View.setAlpha exists; on older platforms only the
 * enabled state changes.
 */
package com.evernote.android.multishotcamera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TwoStateImageView extends ImageView {
  private final float disabledAlpha = 0.4f;
  private boolean fadeEnabled = true;

  public TwoStateImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public TwoStateImageView(Context context)
  {
    this(context, null);
  }

  @Override
  @TargetApi(11)
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    if ((this.fadeEnabled) && (Build.VERSION.SDK_INT >= 11))
      if (!enabled)
        setAlpha(disabledAlpha);
      else
        setAlpha(1.0F);
  }
}
