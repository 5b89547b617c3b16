/*
 * FrameLayout that caps its content width at a maximum read from its attributes. When the offered
 * width is larger, and either orientation doesn't matter or the screen is in landscape, it either
 * centers the content with equal side padding or shrinks the width passed on to measuring.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evernote.food.StyleAttrs;

public class MaxWidthFrameLayout extends FrameLayout {
    
    private int maxWidth;
    
    private boolean centerContent;
    
    private boolean onlyInLandscape;
    
    public MaxWidthFrameLayout(Context context) {
        super(context);
        maxWidth = Integer.MAX_VALUE;
    }

    public MaxWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxWidth = Integer.MAX_VALUE;        
        // Index 0 is the maximum width in pixels, index 1 is center mode and index 2 is the
        // landscape-only rule. Without a maximum the value stays Integer.MAX_VALUE, which never
        // applies.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleAttrs.MaxWidthFrameLayout);
        maxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        centerContent = a.getBoolean(1, false);
        onlyInLandscape = a.getBoolean(2, false);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int orientation = getContext().getResources().getConfiguration().orientation;
        
        // The limit applies only when the offered width is larger than maxWidth.
        if (maxWidth > 0 && maxWidth < width && (!onlyInLandscape || orientation == Configuration.ORIENTATION_LANDSCAPE)) {

            if (centerContent) {
                // Example: width 1000 and maxWidth 600 give 200 px of left and right padding; the
                // top and bottom padding are kept.
                setPadding((width - maxWidth) / 2, getPaddingTop(), (width - maxWidth) / 2, getPaddingBottom());
                
            } else {
                int mode = MeasureSpec.getMode(widthMeasureSpec);
                // Keeps the parent's measure mode and replaces only the size with maxWidth.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
            }
         
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
}
