/*
 * A ScrollView that measures normally and then shrinks its measured width and height to optional
 * maximums read from XML, so it grows with its content up to a cap and then scrolls.
 */
package com.evernote.ui.bubblefield;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.evernote.food.StyleableAttrs;

public class StretchScrollView extends ScrollView
{

    /**
     * Pixel caps read from indices 1 and 0 of StyleableAttrs.tooltipAttrs; -1 means uncapped.
     */
    int maxHeight;
    int maxWidth;

    public StretchScrollView(Context context)
    {
        this(context, null);
    }

    public StretchScrollView(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, 0);
    }

    public StretchScrollView(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);
        maxWidth = -1;
        maxHeight = -1;
        if (attributeset != null)
        {
            TypedArray typedarray = context.obtainStyledAttributes(attributeset, StyleableAttrs.tooltipAttrs, defStyle, 0);
            maxWidth = (int)typedarray.getDimension(0, -1F);
            maxHeight = (int)typedarray.getDimension(1, -1F);
            typedarray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int width;
        // Example: a maxHeight of 300 with content measured at 450 yields 300 and the content
        // scrolls; a measured height of 200 is kept.
        if (maxWidth > 0 && measuredWidth > maxWidth)
        {
            width = maxWidth;
        } else
        {
            width = measuredWidth;
        }
        int height;
        if (maxHeight > 0 && measuredHeight > maxHeight)
        {
            height = maxHeight;
        } else
        {
            height = measuredHeight;
        }
        // The clamped sizes are set after super.onMeasure, so the children were already measured
        // against the larger size.
        if (width != measuredWidth || height != measuredHeight)
        {
            setMeasuredDimension(width, height);
        }
    }
}
