package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that keeps handling vertical drags itself and lets mostly horizontal drags
 * pass through to its child views.
 */
public class TwoWayScrollView extends ScrollView implements NavigationCallbacks {
    private final String logTag = "TWSV";
    private ResultCallbacks scrollListener = null;
    private float totalDy;
    private float totalDx;
    private float lastX;
    private float lastY;

    public TwoWayScrollView(Context context) {
        super(context);
    }

    public TwoWayScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TwoWayScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The distances add up the absolute steps since ACTION_DOWN, so the whole gesture path decides
     * the direction, not the last step. Moves of (5,1) then (1,3) total 6 horizontal against 4
     * vertical, so the event is left to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final ResultCallbacks listener = scrollListener;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Initialize the total moved distance and start measuring again when the user touches the view.
            totalDx = totalDy = 0f;
            lastX = ev.getX();
            lastY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            final float curx = ev.getX();
            final float cury = ev.getY();
            final float dx = Math.abs(curx - lastX);
            final float dy = Math.abs(cury - lastY);
            totalDx += dx;
            totalDy += dy;
            lastX = curx;
            lastY = cury;
            if (totalDx > totalDy) {
                    // The user is horizontally scrolling, bypass ScrollView and return false
                    // so the child views can handle the motion event themselves.
                    return false;
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final ResultCallbacks listener = scrollListener;
        Log.d(logTag, "onTouchEvent action=" + (ev.getAction() & MotionEvent.ACTION_MASK));
        return super.onTouchEvent(ev);
    }

    public final void setScrollListener(ResultCallbacks listener) {
        scrollListener = listener;
    }
}
