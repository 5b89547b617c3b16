package com.evernote.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a PageControl.  For a horizontal control, releasing a touch in the
 * left half goes to the previous page and in the right half to the next page.  For a
 * vertical control, the top half goes to the previous page and the bottom half to the next.
 */
final class PageControlTouchListener implements android.view.View.OnTouchListener
{
	
	private PageControl pControl;
	
    PageControlTouchListener(final PageControl pPageControl) {
		pControl = pPageControl;
	}

	/**
	 * Returning true for every event but the release keeps this listener receiving the gesture, so
	 * the release arrives.
	 */
	public final boolean onTouch(final View view, final MotionEvent motionEvent) {
    	// Only handled when someone listens for page changes
        if (pControl.pageChangeListener != null) {
            switch (motionEvent.getAction()) {
                // 1 is MotionEvent.ACTION_UP, so the page changes only when the touch is released.
                case 1:
                	// ACTION_UP
                    if (pControl.getOrientation() == 0) {
                    	// Horizontal orientation, check if should go next/previous
                        if (motionEvent.getX() < pControl.getWidth() / 2) {
                            // No previous page from page 0, and no next page from the last one
                            // (index pageCount - 1).
                            if (pControl.currentPage > 0) {
                                pControl.pageChangeListener.onPrevious();
                            }
                        }
                        else if (pControl.currentPage < pControl.pageCount - 1) {
                        	// If current page is not the last page, go to next page
                            pControl.pageChangeListener.onNext();
                        }
                    }
                    else {
                        // Vertical control: the same split, using Y against half the height.
                        if (motionEvent.getY() < pControl.getHeight() / 2) {
                            if (pControl.currentPage > 0) {
                                pControl.pageChangeListener.onPrevious();
                            }
                        }
                        else if (pControl.currentPage < pControl.pageCount - 1) {
                            pControl.pageChangeListener.onNext();
                        }
                    }
                    // The release itself is reported as not consumed.
                    return false;
                default:
                    break;
            }
        }
        return true;
    }
}
