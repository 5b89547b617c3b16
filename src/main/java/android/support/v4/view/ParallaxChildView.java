/*
 * Frame layout holding a parallax factor and the left edge from its last layout, which
 * ParallaxContainerView reads through getParallaxFactor and getLeftPosition to shift it sideways.
 */
package android.support.v4.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evernote.food.StyleAttrs;

public class ParallaxChildView extends FrameLayout {

    /**
     * Holds the factor returned by getParallaxFactor; parallaxFactor below holds the left edge
     * returned by getLeftPosition.
     */
    private float leftPosition;
    private int parallaxFactor;

    public ParallaxChildView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParallaxChildView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Only this constructor reads index 0 of StyleAttrs.attrs, defaulting to 1.0; a failed
        // read leaves the factor at 0, so the view keeps its layout position, and the array is
        // recycled either way.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleAttrs.attrs, 0, 0);
        try {
            float factor = ta.getFloat(0, 1.0f);
            setParallaxFactor(factor);
        } catch (Exception e) {
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Records the laid-out left edge, which the container adds to its scaled offset.
        this.parallaxFactor = l;
    }

    public final int getLeftPosition() {
        return parallaxFactor;
    }

    private void setParallaxFactor(float parallaxFactor) {
        this.leftPosition = parallaxFactor;
    }
    public final float getParallaxFactor() {
        return leftPosition;
    }

    @Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
}
