/*
 * Exercises SwipeView with three child pages and an attached PageControl, feeding it synthetic
 * touch sequences and recording each SwipeCallback call as a string. setUp measures and lays out
 * the swipe view at exactly 300 by 400 and the dots at 100 by 20, so drag distances and tap
 * positions are judged against known sizes. Tests then check the current page on both views and
 * the exact order of the recorded callbacks.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeViewTest {
    private SwipeView swipe;
    private PageControl dots;
    /**
     * Filled by the callback in call order; tests compare its toString form, so both the entry
     * text and the order matter.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        swipe = new SwipeView(context);
        for (int i = 0; i < 3; i++) {
            swipe.addView(new View(context));
        }
        dots = new PageControl(context);
        swipe.setPageControl(dots);
        swipe.setSwipeCallback(new SwipeCallback() {
            public void onPageChanged(int oldPage, int newPage) { calls.add("changed " + oldPage + "->" + newPage); }
            public void onSwipeEnd(int page) { calls.add("end " + page); }
            // Only the first start is recorded, so the expected lists hold one start however many
            // times the view reports it; the other callbacks are recorded on every call.
            public void onSwipeStart() { if (!calls.contains("start")) calls.add("start"); }
        });
        swipe.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        swipe.layout(0, 0, 300, 400);
        dots.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        dots.layout(0, 0, 100, 20);
    }

    /**
     * Sends a down at xs[0], one move per later x spaced 10 ms apart, and an up at the last x, all
     * at y 200; at least one x is required, or xs[0] throws.
     */
    private void drag(int... xs) {
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 200, 0));
        for (int i = 1; i < xs.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], 200, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], 200, 0));
    }

    @Test
    public void dragLeftPastThresholdGoesToNextPage() {
        // A 150 px leftward drag, half the 300 px width, moves to page 1 and updates the dots as
        // well.
        drag(250, 240, 200, 150, 100);

        assertEquals(1, swipe.getCurrentPage());
        assertEquals(1, dots.currentPage);
        assertEquals("[start, changed 0->1, end 1]", calls.toString());
    }

    @Test
    public void shortDragStaysOnPage() {
        // Only 30 px of travel: the view reports a start and an end but stays on page 0, with no
        // page change in between.
        drag(250, 240, 230, 220);

        assertEquals(0, swipe.getCurrentPage());
        assertEquals("[start, end 0]", calls.toString());
    }

    @Test
    public void tapOnLeftHalfOfDotsGoesBack() {
        // Starts from the last page, index 2, so a move back is visible.
        swipe.scrollToPage(2);
        long t = SystemClock.uptimeMillis();
        // x 10 lies in the left half of the 100 px wide dots, and a tap there moves one page back,
        // from 2 to 1.
        dots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        dots.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));

        assertEquals(1, swipe.getCurrentPage());
        assertEquals(1, dots.currentPage);
    }
}
