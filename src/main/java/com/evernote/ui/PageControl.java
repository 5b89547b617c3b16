/*
 * Draws a row of dot indicators, one ImageView per page, where the current page's dot uses
 * selectedDrawable and every other dot uses unselectedDrawable. initDots must build the drawables
 * and the list before setPageCount creates dots. The one-argument constructor calls it directly,
 * while the XML constructor leaves it to onFinishInflate. setCurrentPage swaps backgrounds between
 * the old and the new index, and the size, spacing and drawable setters restyle the dots that
 * already exist.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class PageControl extends LinearLayout {

    private Context context = null;

    /**
     * Dots in page order, so a list index equals its page number.
     */
    private ArrayList dots;

    private Drawable selectedDrawable;

    private Drawable unselectedDrawable;

    /**
     * Starts at 7 and is scaled by screen density in initDots; setDotSize replaces it with the
     * given value unscaled.
     */
    private int dotSize = 7;

    int pageCount = 0;

    int currentPage = 0;

    PageControlListener pageChangeListener = null;

    public PageControl(Context context) {
        super(context);
        this.context = context;
        initDots();
    }

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initDots is not called here; onFinishInflate does it once the view has been inflated.
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        initDots();
    }

    private void initDots() {
        dots = new ArrayList();
        selectedDrawable = new ShapeDrawable();
        unselectedDrawable = new ShapeDrawable();

        selectedDrawable.setBounds(0, 0, dotSize, dotSize);
        unselectedDrawable.setBounds(0, 0, dotSize, dotSize);

        // define the shape paramaters of the drawables
        Shape selectedShape = new OvalShape();
        selectedShape.resize(dotSize, dotSize);
        Shape unselectedShape = new OvalShape();
        unselectedShape.resize(dotSize, dotSize);

        // select the colors by sampling from the theme
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[] {
                android.R.attr.textColorSecondary, android.R.attr.textColorSecondaryInverse
        });
        ((ShapeDrawable) selectedDrawable).getPaint().setColor(
                array.getColor(0, Color.DKGRAY)); // Contrast color
        ((ShapeDrawable) unselectedDrawable).getPaint().setColor(
                array.getColor(1, Color.LTGRAY)); // Low profile color

        ((ShapeDrawable) selectedDrawable).setShape(selectedShape);
        ((ShapeDrawable) unselectedDrawable).setShape(unselectedShape);

        // compute the pixel values of the padding/dot size
        final float densityMultiplier = this.getResources().getDisplayMetrics().density;
        // The compound assignment truncates to int: 7 at density 1.5 gives 10.5, stored as 10.
        dotSize *= densityMultiplier;

        setOnTouchListener(new PageControlTouchListener(this));
    }

    public final void setSelectedDrawable(Drawable drawable) {
        // Only the current page's dot is updated, and at least one dot must exist for
        // dots.get(currentPage) to succeed.
        selectedDrawable = drawable;
        ((ImageView) dots.get(currentPage)).setBackgroundDrawable(selectedDrawable);
    }

    public final void setUnselectedDrawable(Drawable drawable) {
        unselectedDrawable = drawable;
        // Every dot first gets the new unselected drawable, then the current dot is set back to
        // selected.
        for (int i = 0; i < pageCount; i++) {
            ((ImageView) dots.get(i)).setBackgroundDrawable(unselectedDrawable);
        }
        ((ImageView) dots.get(currentPage)).setBackgroundDrawable(selectedDrawable);
    }

    /**
     * Each call appends pageCount new dots to any already present. With margins of half the dot
     * size on each side, 10-pixel dots sit 10 pixels apart. New dots are all unselected until
     * setCurrentPage marks one.
     */
    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        for (int i = 0; i < pageCount; i++) {
            final ImageView imgView = new ImageView(context);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize,
                    dotSize);
            params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
            imgView.setLayoutParams(params);
            imgView.setBackgroundDrawable(unselectedDrawable);
            dots.add(imgView);
            addView(imgView);
        }
    }

    public final void setCurrentPage(int currentPage) {
        // Only indices below pageCount are applied; others leave the selection unchanged.
        if (currentPage < pageCount) {
            ((ImageView) dots.get(this.currentPage)).setBackgroundDrawable(unselectedDrawable);
            ((ImageView) dots.get(currentPage)).setBackgroundDrawable(selectedDrawable);
            this.currentPage = currentPage;
        }
    }

    public final void setDotSize(int size) {
        dotSize = size;
        // The new layout params carry no margins, so the spacing set by setPageCount is dropped.
        for (int i = 0; i < pageCount; i++) {
            ((ImageView) dots.get(i)).setLayoutParams(new LinearLayout.LayoutParams(dotSize,
                    dotSize));
        }
    }

    public final void setOnPageChangeListener(PageControlListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public final void setDotSpacing(int spacing) {
        for (Iterator iter = dots.iterator(); iter.hasNext();) {
            ImageView element = (ImageView) iter.next();
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize,
                    dotSize);
            // Each side gets half the spacing through the right shift: spacing 9 gives 4 per side,
            // which leaves 8 between neighbouring dots.
            params.setMargins(spacing >> 1, 0, spacing >> 1, 0);
            element.setLayoutParams(params);
        }
    }

}
