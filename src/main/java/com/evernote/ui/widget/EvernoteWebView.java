/*
 * WebView that turns off long clicks and calls an optional ScrollCallback whenever its vertical
 * scroll extent is computed after content has loaded. It also records the position of the last
 * touch event and logs, rather than throws, errors raised while handling touches.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

public class EvernoteWebView extends WebView {
    
    /**
     * Null means no notifications; subclasses and classes in this package can set it.
     */
    protected ScrollCallback callback;
    
    private ScrollListener scrollListener;
        
    /**
     * One-shot flag; the next onScrollChanged clears it.
     */
    public boolean skipNextScroll;
    
    /**
     * Reset to false on every touch event.
     */
    public boolean touchActive;
    
    private int touchX;
    
    private int touchY;
    
    public EvernoteWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public EvernoteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performLongClick() {
        // long clicks are disabled
        return false;
    }
        
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // computing the extent also notifies the scroll callback
        int contentHeight = computeVerticalScrollRange() - computeVerticalScrollExtent();

        // Both branches pass the scroll on to super; this one also clears the flag.
        if (skipNextScroll) {
            skipNextScroll = false;
            super.onScrollChanged(l, t, oldl, oldt);
            return;
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    @Override
    protected int computeVerticalScrollRange() {
      return super.computeVerticalScrollRange();
    }
    
    /**
     * Notifies the scroll callback whenever the content has a height, also when
     * onScrollChanged is not called.
     */
    @Override
    protected int computeVerticalScrollExtent() {
        // Content height is 0 until a page has loaded, so no callback fires before then.
        boolean contentHeightValid = getContentHeight() > 0;
        
        if (contentHeightValid) {
            if (callback != null) {
                callback.onContentScroll();
            }
        }
        return super.computeVerticalScrollExtent();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	// If super throws, the error is logged and false is returned, so the event counts as not
    	// consumed.
    	boolean b = false;
    	try {
	        touchX = (int)e.getX();
	        touchY = (int)e.getY();
	        touchActive = false;
	        b = super.onTouchEvent(e);
    	} catch (Exception ex) {
    		Log.e("EvernoteWebView", "onTouchEvent()::",ex);
    	}
    	return b;
    }
    
}
