/*
 * View pager that drives horizontal parallax inside its pages while they scroll. Each
 * computeScroll hands the scroll x to onScrollPosition, which derives the current page index and
 * the distance to the nearest page boundary. That distance goes to the current page's
 * ParallaxContainerView as a negative offset and to the next page's as a positive one. The two
 * containers are looked up again when the page index changes, the width changes, or the pager
 * starts handling a gesture. Caller listeners are stored in pageListener, while an aj instance
 * stays registered with the base class.
 */
package android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ParallaxViewPager extends ViewPager {

    ViewPager.OnPageChangeListener pageListener;

    private ParallaxContainerView leftPage;

    private ParallaxContainerView rightPage;
    /**
     * -1 until measured on the first draw or a layout that changes width; page and scroll
     * calculations return early while it is -1.
     */
    private int pageWidth;
    private int containerHeight;

    private int currentPage;

    private boolean firstScroll;
    private int scrollBaseOffset;
    /**
     * True from the first handled event of a gesture until ACTION_UP, so containers are looked up
     * only once per gesture.
     */
    private boolean pageChangeStarted;
    /**
     * Set when the visible containers may be stale; updateParallax clears it after looking them up
     * again, before applying offsets.
     */
    private boolean needsUpdate;

    private ak scrollListener;

    int leftOffset;

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageWidth = -1;
        currentPage = 0;
        firstScroll = true;
        scrollBaseOffset = 0;
        scrollListener = null;
        leftOffset = 0;
        // The base class gets an aj instance directly, since the override below only stores the
        // caller's listener.
        super.setOnPageChangeListener(new aj(this));
    }

    @Override
    public final void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        pageListener = l;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is captured on the first draw if no changed layout has set it yet.
        if (pageWidth == -1) {
            pageWidth = getWidth();
            containerHeight = getChildCount() > 0 ? getHeight() - getChildAt(0).getHeight() : getHeight();
        }
    }
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.d("ParallaxViewPager", "onLayout()");
		int width = getWidth();
		// Only a changed layout with a new width resets the width and looks up the containers
		// again immediately.
		if (changed && width != pageWidth) {
			pageWidth = getWidth();
            containerHeight = getChildCount() > 0 ? getHeight() - getChildAt(0).getHeight() : getHeight();
			updateVisibleViews();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);
		Log.d("ParallaxViewPager", "onTouchEvent ev=" + ev.getAction() + " result=" + result + " ^^^^^^^^^^^^^^^^^^^^^^^^^");

		handleTouchState(ev, result);
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);
		Log.d("ParallaxViewPager", "onInterceptTouchEvent ev=" + ev.getAction() + " result=" + result + " ^^^^^^^^^^^^^^^^^^^^^^^^^");
		handleTouchState(ev, result);
		return result;
	}

	private void handleTouchState(MotionEvent ev, boolean result) {
		// ACTION_UP ends the gesture; any other event the pager handled or intercepted starts one
		// and requests a container lookup, once per gesture.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			pageChangeStarted = false;
		} else {
			if (!pageChangeStarted && result) {
				needsUpdate = true;
				pageChangeStarted = true;
			}
		}
	}

    private void updateParallax(int xOffset) {
		
		Log.d("ParallaxViewPager", "setScrollForChildren scroll=" + xOffset + " mPageChangeStarted=" + pageChangeStarted + " ==============");
		Log.d("ParallaxViewPager", "mLeftPos=" + currentPage);
		// Containers are looked up before offsets are applied, so a page change takes effect on
		// the same scroll step.
		if (needsUpdate) {
			updateVisibleViews();
			needsUpdate = false;
		}

        // The current page moves against the scroll and the next page with it; a missing container
        // is skipped.
        if (leftPage != null)
            leftPage.setParallaxOffset(-xOffset);
        if (rightPage != null)
            rightPage.setParallaxOffset(xOffset);
	}

    private void updateVisibleViews() {
        leftPage = null;
        rightPage = null;
        int numChildren = getChildCount();
        for (int i = 0; i < numChildren; i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            // infoForChild is the base pager's package-private lookup of a child's adapter
            // position, reachable because this class sits in the same package.
            ItemInfo pageInfo = infoForChild(child);
            // If several children share a position, the last one wins; a page with no match leaves
            // its field null.
            if (pageInfo != null && pageInfo.position == currentPage) {
                leftPage = findParallaxContainer(child);
            } else if (pageInfo != null && pageInfo.position == currentPage + 1) {
                rightPage = findParallaxContainer(child);
            }
        }
		Log.d("ParallaxViewPager", "updateVisibleViews() mLeftPage=" + leftPage + " mRightPage=" + rightPage);
	}

    private void updatePagePosition(int currentPos) {
        if (pageWidth == -1) return;

        // Integer division gives the page whose left edge is at or before the position: width 720
        // and x 1500 give page 2.
        int newPos = currentPos / pageWidth;
        if (currentPage != newPos) {
            Log.d("ParallaxViewPager", "POS UPDATE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            currentPage = newPos;
            needsUpdate = true;
        }
    }

	@Override
	public void computeScroll() {
		super.computeScroll();
        // computeScroll runs on each draw pass, so offsets follow the pager's settle animation as
        // well as drags.
        onScrollPosition(getScrollX());
	}
    final void onScrollPosition(int currScrollPosition) {
        if (pageWidth == -1) return;
        if (firstScroll) {
            firstScroll = false;
            // the scroll position already includes the page shown, so no base offset is added
            scrollBaseOffset = 0;
        }
        Log.d("ParallaxViewPager", "computeScroll currentX=" + currScrollPosition + " offset=" + scrollBaseOffset + " mPageWidth=" + pageWidth);
        int totalX = scrollBaseOffset + currScrollPosition;
        // assuming current page width
        updatePagePosition(totalX);
        // Distance to the nearest page boundary: x 1500 gives 1500 % 720 = 60 and min(660, 60) =
        // 60, while x 1000 gives 280, so the offset rises to half a page mid-swipe and returns to
        // 0 at each page.
        int xOffset = totalX % pageWidth;
        xOffset = Math.min(pageWidth - xOffset, xOffset);
        updateParallax(xOffset);
    }
    /**
     * Returns the view itself if it is a container, else searches depth-first, checking each child
     * before recursing into it; an exception on one child is logged and the search moves on, and
     * null means none was found.
     */
    private static ParallaxContainerView findParallaxContainer(View view) {
		ViewGroup group = null;
		if (view == null) return null;
		if (view instanceof ParallaxContainerView) {
			group = (ViewGroup) view;
			return (ParallaxContainerView) group;
		}
		if (view instanceof ViewGroup) {
			// search views
			group = (ViewGroup) view;
			int count = group.getChildCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					try {
						View child = group.getChildAt(i);
						if (child instanceof ParallaxContainerView)
							return (ParallaxContainerView) child;
						ParallaxContainerView found = findParallaxContainer(child);
						if (found != null)
							return found;
					} catch (Exception e) {
						Log.d("ParallaxViewPager", "error cleaning view tree", e);
					}
				}
			}
		}
		return null;
	}
}
