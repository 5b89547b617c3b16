/*
 * Turns horizontal drags on a SwipeView into page changes. A down records the start point. Each
 * move works out lastDelta (start x minus current x) and lastDirection, and notifies
 * swipeCallback. An up snaps the view to a page chosen from those two values and the scroll
 * position. When SwipeView has a childTouchListener, that listener sees events first unless a
 * swipe is active and nothing is consumed.
 */
package com.evernote.ui;

import android.view.MotionEvent;
import android.view.View;

final class SwipeTouchListener
    implements android.view.View.OnTouchListener
{

  /**
   * Set when a move is taken over during an active swipe; the next event that reaches this
   * listener's own handling is answered with false once, and the flag is cleared.
   */
  private boolean consumed;
  private int lastDelta;
  private int lastDirection;
  /**
   * False from a down until the following up, and true from construction, so the start-point reset
   * in handleTouchMove happens only inside a gesture.
   */
  private boolean moved;
  final SwipeView drawscrawl;

    private SwipeTouchListener(SwipeView swipeview)
    {
        drawscrawl = swipeview;
        consumed = false;
        moved = true;
    }

    SwipeTouchListener(SwipeView swipeview, byte ignored)
    {
      this(swipeview);
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // The child listener is consulted only when one exists and either no swipe is active or
        // consumed is set. If the child handles the event, an up still snaps to a page and any
        // other action returns true.
        if((drawscrawl.childTouchListener == null || drawscrawl.swipeActive) && (drawscrawl.childTouchListener == null || !consumed) || !drawscrawl.childTouchListener.onTouch(view, motionevent))
        {
            if(consumed)
            {
              consumed = false;
              return false;
            }
            switch(motionevent.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                return handleTouchDown(motionevent);

            case MotionEvent.ACTION_MOVE:
                return handleTouchMove(motionevent);

            case MotionEvent.ACTION_UP:
                return onTouchUp();

            default:
                return false;
            }
        } else
        if(motionevent.getAction() == MotionEvent.ACTION_UP)
        {
          return onTouchUp();
        }
        
        return true;
    }

  private boolean handleTouchDown(MotionEvent motionevent)
  {
      drawscrawl.downX = (int) motionevent.getX();
      drawscrawl.downY = (int) motionevent.getY();
      moved = false;
      return false;
  }

  private boolean handleTouchMove(MotionEvent motionevent)
  {
      int mDelta = drawscrawl.downX - (int) motionevent.getX();
      // 1 when the finger keeps moving the same way (with a 4px tolerance), -1 when it turns back
      int position = mDelta < 0 ? lastDelta + 4 <= mDelta ? 1 : -1 : lastDelta + -4 <= mDelta ? 1 : -1;
      // When the direction changes inside a gesture, the start x moves to the current x, so mDelta
      // restarts at 0 from the turning point. Direction examples: lastDelta 10 with mDelta 8 gives
      // 1 because 6 <= 8, while mDelta 5 gives -1. Below zero a rise of 4 is needed: lastDelta -10
      // with mDelta -5 gives 1, while mDelta -8 gives -1.
      if (position != lastDirection && !moved)
      {
        drawscrawl.downX = (int) motionevent.getX();
        mDelta = drawscrawl.downX - (int) motionevent.getX();
      }
      lastDelta = mDelta;
      lastDirection = position;
      if (drawscrawl.swipeCallback != null)
        drawscrawl.swipeCallback.onSwipeStart();
      if (drawscrawl.swipeActive)
      {
        this.consumed = true;
        // Replays the event with action 0 at the stored down point before returning true; consumed
        // is set first, so the next event this listener sees is let through.
        drawscrawl.dispatchTouchEvent(MotionEvent.obtain(motionevent.getDownTime(), motionevent.getEventTime(), 0, drawscrawl.downX, drawscrawl.downY, motionevent.getPressure(), motionevent.getSize(), motionevent.getMetaState(), motionevent.getXPrecision(), motionevent.getYPrecision(), motionevent.getDeviceId(), motionevent.getEdgeFlags()));
        // Paired with clearChildrenCache in onTouchUp.
        drawscrawl.enableChildrenCache();
        return true;
      }
      return false;
  }

  private boolean onTouchUp()
  {
    float scrloc = (float) drawscrawl.getScrollX();
    // Page count uses integer division before the cast: a width of 350 with pageWidth 100 gives 3.
    float j = (float) (drawscrawl.container.getMeasuredWidth() / drawscrawl.pageWidth);
    
    // Fractional page at the left edge: scrollX 140 with pageWidth 100 gives 1.4.
    float f2 = scrloc / (float) drawscrawl.pageWidth;
    int offset = 0;
    // Direction 1 means lastDelta was still growing, that is, dragging toward higher pages; any
    // other value takes the backward branches.
    if(lastDirection == 1)
    {
      // Example with pageWidth 100, three pages, currentPage 0 and scrollX 40: past the threshold
      // the target is (int)1.4, which is page 1; on the last page the view stays where it is.
      if(lastDelta > SwipeView.swipeThreshold)
      {
        if(drawscrawl.currentPage < (float)((int)j - 1))
        {
          offset = (int) (f2 + 1.0F);
          offset *= drawscrawl.pageWidth;
        }
        else
        {
          offset = drawscrawl.currentPage * drawscrawl.pageWidth;
        }
      }
      else if(Math.round(f2) == j - 1.0F)
      {
        // A short drag near the end: scrollX 190 rounds to 2, the last of three pages, and
        // (int)2.9 gives page 2.
        offset = (int) (f2 + 1.0F);
        offset *= drawscrawl.pageWidth;
      }
      else
      {
        offset = drawscrawl.currentPage * drawscrawl.pageWidth;
      }
    }
    else if(lastDelta < -SwipeView.swipeThreshold)
      offset = (int) f2 * drawscrawl.pageWidth;
    else if(Math.round(f2) == 0.0F)
      offset = (int) f2 * drawscrawl.pageWidth;
    else
    {
      // In the backward case, a drag past -swipeThreshold, or an f2 that rounds to 0, targets the
      // floor of f2 (scrollX 130 gives page 1, scrollX 40 gives page 0); otherwise the view
      // returns to currentPage.
      offset = drawscrawl.currentPage * drawscrawl.pageWidth;
    }
    // Every offset above is a multiple of pageWidth, so this division gives the page index
    // exactly.
    offset = offset / drawscrawl.pageWidth;
    drawscrawl.scrollToPage(offset);
    // Ends the gesture: moved blocks the start-point reset and lastDelta returns to 0, while
    // lastDirection keeps its value until the next move.
    moved = true;
    lastDelta = 0;
    drawscrawl.clearChildrenCache();
    return true;
  }
}
