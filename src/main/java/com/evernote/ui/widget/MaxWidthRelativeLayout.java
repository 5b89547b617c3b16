/*
 * A RelativeLayout whose width is capped by narrowing the incoming width spec before
 * RelativeLayout measures.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evernote.food.StyleableAttrs;

public class MaxWidthRelativeLayout extends RelativeLayout
{

    private int maxWidth;

    public MaxWidthRelativeLayout(Context context)
    {
        super(context);
        maxWidth = 0x7fffffff;
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        maxWidth = 0x7fffffff;
        // Index 0 of StyleableAttrs.tabAttrs supplies the cap; without it, Integer.MAX_VALUE
        // leaves the width unlimited.
        maxWidth = getContext().obtainStyledAttributes(attributeset, StyleableAttrs.tabAttrs).getDimensionPixelSize(0, 0x7fffffff);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int size = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        // Example: a spec of 800 with a maxWidth of 600 becomes 600 in the same mode; an
        // UNSPECIFIED spec of size 0 is never narrowed.
        if (maxWidth > 0 && maxWidth < size)
        {
            int mode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
