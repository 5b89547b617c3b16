/*
 * Holds the horizontal and vertical gaps in pixels that WrapLayout adds after each child; width
 * and height start at 0.
 */
package com.evernote.ui.bubblefield;

import android.view.ViewGroup;

public final class WrapLayoutParams extends ViewGroup.LayoutParams
{

    public float horizontalSpacing;
    public float verticalSpacing;

    public WrapLayoutParams(float horizontalSpacing, float verticalSpacing)
    {
        super(0, 0);
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }
}
