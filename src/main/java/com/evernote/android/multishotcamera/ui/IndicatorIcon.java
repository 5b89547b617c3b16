/*
 * RotateImageView with no added behaviour, only the constructor used for XML inflation.
 */
package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.util.AttributeSet;

public class IndicatorIcon extends RotateImageView {

    public IndicatorIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
