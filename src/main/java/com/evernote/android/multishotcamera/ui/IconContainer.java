/*
 * Lays out a row or column of icon children with equal gaps. On every layout pass it first forces
 * each child to the square icon size from resources. It then spaces the children evenly down the
 * height when landscape is set, or across the width otherwise, centring each child on the other
 * axis. setChildAttributes forwards paired string attributes to ConfigurableView children, and
 * setRotateChildrenEnabled toggles RotateImageView children.
 */
package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.evernote.android.multishotcamera.DimenIds;

/**
 * A container that arranges the icons inside it at equal distances.
 */
public class IconContainer extends RelativeLayout {

    /**
     * Chooses the layout axis on the next layout pass; setting it does not request a layout by
     * itself.
     */
    public boolean landscape = false;

    private int iconSize = 0;

    public IconContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Applies the icon size dimension to every child view.
     */
    private void applyIconSize() {
        iconSize = getResources().getDimensionPixelSize(DimenIds.iconSize);

        // All children share this one LayoutParams object, so each gets iconSize as both width and
        // height.
        LayoutParams params = new LayoutParams(iconSize, iconSize);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(params);
        }
    }

    /**
     * Passes the attributes on to all configurable children.
     * 
     * @param attributes
     *            Attributes given as pairs.
     */
    public final void setChildAttributes(String... attributes) {
        // must be in pair
        if (attributes.length % 2 != 0) {
            // An odd count, e.g. three strings, is rejected before any child is touched.
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ConfigurableView) {
                ((ConfigurableView) getChildAt(i)).setAttributes(attributes);
            }
        }
    }

    /**
     * Position the icons both vertically and horizontally in an equal manner.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Child sizes read below come from getWidth and getHeight, the bounds the superclass
        // layout just set, not from the new LayoutParams.
        applyIconSize();

        int height = b - t;
        int width = r - l;

        Log.d("IconContainer",
                String.format("landscape: %b, l: %d, t: %d, r: %d, b: %d", landscape, l, t, r, b));

        if (landscape) {
            // calculate the distance you need to walk from top to bottom
            int totalHeight = 0;
            for (int i = 0; i < this.getChildCount(); i++) {
                totalHeight += getChildAt(i).getHeight();
            }
            // The spare height is split into child count + 1 gaps. For example, height 400 with
            // three 80-pixel icons gives (400 - 240) / 4 = 40 above, between and below. Integer
            // division leaves any remainder at the bottom. Icons taller in total than the
            // container make the gap negative, and they overlap.
            int padding = (height - totalHeight) / (this.getChildCount() + 1);
            Log.d("IconContainer", "total height: " + totalHeight + " padding: " + padding);

            int height_layedOut = padding;
            for (int i = 0; i < this.getChildCount(); i++) {
                // The left inset is (width - childWidth) / 2 and the right edge mirrors it. With
                // an odd leftover the child gets one extra pixel, e.g. width 101 and child 80 give
                // left 10 and right 91.
                getChildAt(i).layout((width - getChildAt(i).getWidth()) / 2, height_layedOut,
                        width - (width - getChildAt(i).getWidth()) / 2,
                        getChildAt(i).getHeight() + height_layedOut);
                Log.d("IconContainer",
                        String.format("child %d: %d, %d, %d, %d", i,
                                (width - getChildAt(i).getWidth()) / 2,
                                height_layedOut,
                                width - (width - getChildAt(i).getWidth()) / 2,
                                getChildAt(i).getHeight() + height_layedOut));

                // Advance past this child and one gap to the next top edge.
                height_layedOut += getChildAt(i).getHeight() + padding;
            }
        } else {
            // calculate the distance you need to walk from left to right
            int totalWidth = 0;
            for (int i = 0; i < this.getChildCount(); i++) {
                totalWidth += getChildAt(i).getWidth();
            }
            int padding = (width - totalWidth) / (this.getChildCount() + 1);
            Log.d("IconContainer", "total width: " + totalWidth + " padding: " + padding);

            int width_layedOut = padding;
            for (int i = 0; i < this.getChildCount(); i++) {

                getChildAt(i).layout(width_layedOut,
                        (height - getChildAt(i).getHeight()) / 2,
                        width_layedOut + getChildAt(i).getWidth(),
                        height - (height - getChildAt(i).getHeight()) / 2);

                Log.d("IconContainer",
                        String.format("child %d: %d, %d, %d, %d", i,
                                width_layedOut,
                                (height - getChildAt(i).getHeight()) / 2,
                                width_layedOut + getChildAt(i).getWidth(),
                                height - (height - getChildAt(i).getHeight()) / 2));

                width_layedOut += getChildAt(i).getWidth() + padding;
            }
        }
    }

    /**
     * Only RotateImageView children are enabled or disabled; other children keep their state.
     */
    public final void setRotateChildrenEnabled(boolean enabled) {
        for (int i = 0; i < this.getChildCount(); i++) {
            if (getChildAt(i) instanceof RotateImageView) {
                getChildAt(i).setEnabled(enabled);
            }
        }
    }

}
