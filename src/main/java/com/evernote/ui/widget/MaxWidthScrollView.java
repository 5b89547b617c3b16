/*
 * ScrollView that caps its content width at a maximum read from its attributes. When the offered
 * width is larger, and either orientation doesn't matter or the screen is in landscape, it either
 * centers the content with equal side padding or shrinks the width passed on to measuring. A
 * padded flag records padding added for centering, so it can be set back to 0 on a later pass when
 * the limit no longer applies.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.evernote.food.StyleAttrs;

public class MaxWidthScrollView extends ScrollView {
    
    private int maxWidth;
    
    private boolean centerContent;
    
    private boolean onlyInLandscape;
    
    /**
     * True while the side padding comes from centering.
     */
    private boolean padded;
    
    public MaxWidthScrollView(Context context) {
        super(context);
        maxWidth = Integer.MAX_VALUE;
    }

    public MaxWidthScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxWidth = Integer.MAX_VALUE;
        // Both attribute constructors read their settings through applyAttributes; the
        // context-only constructor keeps maxWidth at Integer.MAX_VALUE, so no limit applies.
        applyAttributes(context, attrs);
    }
    
    public MaxWidthScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxWidth = Integer.MAX_VALUE;
        applyAttributes(context, attrs);
    }
    
    private void applyAttributes(Context context, AttributeSet attrs) {
        // Null attrs, as when created in code, keep the defaults: no limit, no centering, any
        // orientation.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.MaxWidthScrollView);
            // Index 0 is the maximum width in pixels, index 1 is center mode and index 2 is the
            // landscape-only rule.
            maxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
            centerContent = a.getBoolean(1, false);
            onlyInLandscape = a.getBoolean(2, false);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int orientation = getContext().getResources().getConfiguration().orientation;
        
        // The limit applies only when the offered width is larger than maxWidth.
        if (maxWidth > 0 && maxWidth < width && (!onlyInLandscape || orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            
            if (centerContent) {
                // Example: width 720 and maxWidth 480 give 120 px of padding on the left and
                // right.
                setPadding((width - maxWidth) / 2, getPaddingTop(), (width - maxWidth) / 2, getPaddingBottom());
                padded = true;
            } else {
                // Removes leftover centering padding before the width spec is shrunk instead.
                if (padded) {
                    padded = false;
                    setPadding(0, getPaddingTop(), 0, getPaddingBottom());
                }
                int mode = MeasureSpec.getMode(widthMeasureSpec);
                // Keeps the parent's measure mode and replaces only the size with maxWidth.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
            }
        } else {
            // When the limit stops applying, padding from earlier centering is set back to 0 on
            // both sides.
            if (padded) {
                padded = false;
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
            }
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
}
