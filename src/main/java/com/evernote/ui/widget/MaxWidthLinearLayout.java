/*
 * LinearLayout that caps its content width at a maximum read from its attributes, in the same way
 * as MaxWidthFrameLayout. It also remembers whether it added centering padding, and sets the side
 * padding back to 0 once the limit no longer applies or center mode isn't in use.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evernote.food.StyleAttrs;

public class MaxWidthLinearLayout extends LinearLayout {
    
    private int maxWidth;
    
    private boolean centerContent;
    
    private boolean onlyInLandscape;
    
    /**
     * True while the side padding comes from centering, so it can be removed later.
     */
    private boolean padded;
    
    public MaxWidthLinearLayout(Context context) {
        super(context);
        maxWidth = Integer.MAX_VALUE;
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxWidth = Integer.MAX_VALUE;        
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleAttrs.MaxWidthLinearLayout);
        // A missing maximum stays Integer.MAX_VALUE, which never passes the width check below.
        maxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        centerContent = a.getBoolean(1, false);
        onlyInLandscape = a.getBoolean(2, false);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int orientation = getContext().getResources().getConfiguration().orientation;
        
        if (maxWidth > 0 && maxWidth < width && (!onlyInLandscape || orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            
            if (centerContent) {
                // Example: width 900 and maxWidth 500 give 200 px on each side.
                setPadding((width - maxWidth) / 2, getPaddingTop(), (width - maxWidth) / 2, getPaddingBottom());
                padded = true;
            } else {
                // Removes centering padding left over from an earlier pass before the width spec
                // is shrunk instead.
                if (padded) {
                    padded = false;
                    setPadding(0, getPaddingTop(), 0, getPaddingBottom());
                }
                int mode = MeasureSpec.getMode(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
            }
        } else {
            // For example, when the screen rotates to portrait with onlyInLandscape set, the side
            // padding is set to 0 rather than to any value it had before centering.
            if (padded) {
                padded = false;
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
            }
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
}
