/*
 * Frame layout that shifts its ParallaxChildView descendants horizontally by a fraction of an
 * offset. After each layout it collects those descendants again and places each at its own left
 * edge plus the offset times its factor. setParallaxOffset lets a pager in the same package apply
 * that rule as it scrolls, and a configuration change applies it again with the view's current
 * left.
 */
package android.support.v4.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ParallaxContainerView extends FrameLayout {

    /**
     * Rebuilt on every layout, so it reflects the tree only as of the last layout pass.
     */
    private List parallaxChildren;

    public ParallaxContainerView(Context context) {
        this(context, null);
    }

    public ParallaxContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parallaxChildren = new ArrayList();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void collectChildren() {
        parallaxChildren.clear();
        findParallaxChildren(this);
    }
    /**
     * Depth-first and including the view itself; the search also continues inside a
     * ParallaxChildView, since it is a ViewGroup too.
     */
    private void findParallaxChildren(View child) {
        if (child instanceof ParallaxChildView)
            parallaxChildren.add((ParallaxChildView) child);

        if (child instanceof ViewGroup) {
            ViewGroup view = (ViewGroup) child;
            for (int i = 0; i < view.getChildCount(); i++) {
                findParallaxChildren(view.getChildAt(i));
            }
        }
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout must run first, because laying out the children records each child's base
        // left before the offsets are applied on top.
        super.onLayout(changed, l, t, r, b);
        collectChildren();
        applyParallax(l);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int li = getLeft();
        int ti = getTop();
        applyParallax(li);
    }

    protected final void setParallaxOffset(int offset) {
        applyParallax(offset);
    }
    /**
     * Each child moves so its left becomes position times factor plus base left: position 100,
     * factor 0.5 and base 20 give 70, so a child now at 20 shifts by 50; offsetting by the
     * difference keeps repeated calls from stacking.
     */
    private void applyParallax(int position) {
        for (Object aParallaxChild : parallaxChildren) {
            ParallaxChildView child = (ParallaxChildView) aParallaxChild;
            int positionToSet = (int) (position * child.getParallaxFactor() + child.getLeftPosition());
            int off = positionToSet - child.getLeft();
            if (off != 0)
                child.offsetLeftAndRight(off);

        }
    }
}
