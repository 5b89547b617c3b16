/*
 * Flows its children left to right and starts a new row whenever the next child would pass the
 * right edge, like wrapped text. onMeasure measures each visible child and sums the row heights to
 * choose its own height. onLayout repeats the same walk to place each child at its measured size.
 * Spacing comes from each child's WrapLayoutParams, which the layout-param overrides attach using
 * the default gaps read in the constructor.
 */
package com.evernote.ui.bubblefield;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.food.StyleableAttrs;

public class WrapLayout extends ViewGroup
{

    /**
     * Gaps in pixels given to every child's params; they are 1dp unless the XML attributes
     * override them.
     */
    private int defaultHorizontalSpacing;
    private int defaultVerticalSpacing;

    public WrapLayout(Context context)
    {
        this(context, null);
    }

    public WrapLayout(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, 0);
    }

    public WrapLayout(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this is 1dp in pixels, for example 3 on a
        // screen with density 3.
        int defaultSpacing = (int)TypedValue.applyDimension(1, 1.0F, getResources().getDisplayMetrics());
        if (attributeset == null)
        {
            defaultHorizontalSpacing = defaultSpacing;
            defaultVerticalSpacing = defaultSpacing;
        } else
        {
            TypedArray typedarray = context.obtainStyledAttributes(attributeset, StyleableAttrs.toggleAttrs, defStyle, 0);
            defaultHorizontalSpacing = typedarray.getDimensionPixelSize(0, defaultSpacing);
            defaultVerticalSpacing = typedarray.getDimensionPixelSize(1, defaultSpacing);
            typedarray.recycle();
        }
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        return new WrapLayoutParams(defaultHorizontalSpacing, defaultVerticalSpacing);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams layoutparams)
    {
        // Only width, height and the layout animation parameters are copied; spacing always comes
        // from the defaults.
        WrapLayoutParams wraplayoutparams = new WrapLayoutParams(defaultHorizontalSpacing, defaultVerticalSpacing);
        wraplayoutparams.width = layoutparams.width;
        wraplayoutparams.layoutAnimationParameters = layoutparams.layoutAnimationParameters;
        wraplayoutparams.height = layoutparams.height;
        return wraplayoutparams;
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams layoutparams)
    {
        // Returning false for other params makes ViewGroup.addView pass them through
        // generateLayoutParams, so the casts to WrapLayoutParams in onMeasure and onLayout hold.
        return layoutparams instanceof WrapLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int childCount = getChildCount();
        int width = right - left;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < childCount; i++)
        {
            View view = getChildAt(i);
            // Gone children take no space, while invisible ones still do.
            if (view.getVisibility() == View.GONE)
            {
                continue;
            }
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            WrapLayoutParams wraplayoutparams = (WrapLayoutParams)view.getLayoutParams();
            // Start a new row when the child does not fit on the current one
            if (x + childWidth + getPaddingRight() > width)
            {
                x = getPaddingLeft();
                y += rowHeight;
                // The new row's height starts from this child plus the vertical spacing, because
                // the previous row's height has just been added to y.
                rowHeight = (int)wraplayoutparams.verticalSpacing + view.getMeasuredHeight();
            }
            view.layout(x, y, x + childWidth, y + childHeight);
            // Horizontal spacing is added after every child, including the last one on a row.
            x = (int)((float)x + ((float)childWidth + wraplayoutparams.horizontalSpacing));
            rowHeight = (int)Math.max(rowHeight, (float)view.getMeasuredHeight() + wraplayoutparams.verticalSpacing);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width spec must not be UNSPECIFIED (mode 0), since wrapping needs a finite width;
        // the assert only runs when assertions are enabled.
        assert android.view.View.MeasureSpec.getMode(widthMeasureSpec) != 0;
        int width = android.view.View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = android.view.View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int childCount = getChildCount();
        int rowHeight = 0;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < childCount; i++)
        {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE)
            {
                WrapLayoutParams wraplayoutparams = (WrapLayoutParams)view.getLayoutParams();
                int childHeightSpec;
                // 0x80000000 is MeasureSpec.AT_MOST: when the height is limited, children may use
                // up to the available height; otherwise they are measured UNSPECIFIED.
                if (android.view.View.MeasureSpec.getMode(heightMeasureSpec) == 0x80000000)
                {
                    childHeightSpec = android.view.View.MeasureSpec.makeMeasureSpec(height, 0x80000000);
                } else
                {
                    childHeightSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
                }
                // Each child may be as wide as the content width but no wider, so a single child
                // never needs more than a full row.
                view.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, 0x80000000), childHeightSpec);
                int childWidth = view.getMeasuredWidth();
                rowHeight = (int)Math.max(rowHeight, (float)view.getMeasuredHeight() + wraplayoutparams.verticalSpacing);
                // Wrap to a new row when the child does not fit on the current one
                if (x + childWidth + getPaddingRight() > width)
                {
                    x = getPaddingLeft();
                    y += rowHeight;
                    rowHeight = view.getMeasuredHeight() + (int)wraplayoutparams.verticalSpacing;
                }
                x = (int)(wraplayoutparams.horizontalSpacing + (float)childWidth + (float)x);
            }
        }

        int measuredHeight;
        // UNSPECIFIED takes the content height y + rowHeight, and AT_MOST takes the smaller of the
        // content and available heights, so 120 against 500 gives 120; EXACTLY takes the available
        // height.
        if (android.view.View.MeasureSpec.getMode(heightMeasureSpec) == 0)
        {
            measuredHeight = y + rowHeight;
        } else
        {
            if (android.view.View.MeasureSpec.getMode(heightMeasureSpec) == 0x80000000 && y + rowHeight < height)
            {
                measuredHeight = y + rowHeight;
            } else
            {
                measuredHeight = height;
            }
        }
        // The reported width is the spec size minus the horizontal padding, whatever the mode.
        setMeasuredDimension(width, measuredHeight);
    }
}
