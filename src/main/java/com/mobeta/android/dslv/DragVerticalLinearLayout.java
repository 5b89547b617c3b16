package com.mobeta.android.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evernote.food.StyleableAttrs;
import com.evernote.ui.ResultCallbacks;

/**
 * A {@link android.widget.LinearLayout} whose children, created from a {@link ListAdapter}, can be
 * rearranged by dragging. A drag starts on a touch inside the drag handle view stored as a child's
 * tag, or on a long click.
 */
public class DragVerticalLinearLayout extends LinearLayout implements View.OnLongClickListener,
                              ResultCallbacks {

  /**
   * No drag is in progress.
   */
  private static final int DRAG_STATE_NONE = 0;

  /**
   * The regular drag state, during which the view follows the user's touch.
   */
  private static final int DRAG_STATE_DRAG = 1;

  /**
   * The state during which the dragging view is moving down in the list, along
   * with the neighboring view(s).
   */
  private static final int DRAG_STATE_DOWN = 2;

  /**
   * The state during which the dragging view is moving up in the list, along
   * with the neighboring view(s).
   */
  private static final int DRAG_STATE_UP = 3;

  /** Scroll directions passed to and reported by the scroller. */
  private static final int SCROLL_NONE = -1;

  private static final int SCROLL_UP = 0;

  private static final int SCROLL_DOWN = 1;

  /**
   * Current drag state.
   */
  int dragState = DRAG_STATE_NONE;

  private static final int SWIPE_MODE_RIGHT = 0;

  private static final int SWIPE_MODE_LEFT = 1;

  /**
   * -1 matches neither swipe mode: the float keeps its alpha, stays pinned to the layout's left
   * offset and is never passed to the remove listener.
   */
  private int swipeMode = -1;

  private Drawable removeIndicator;

  /**
   * Reused for the floating view's drawing rectangle.
   */
  private Rect tempRect = new Rect();

  /**
   * Reused for the screen location of a drag handle.
   */
  private int[] locationBuffer = new int[2];

  /**
   * The currently expanded item's index.
   */
  int expandedPosition;

  /**
   * Listener fired when a dragged item is dropped in place. Optional and can
   * be null/unset.
   */
  private g dropListener;

  /**
   * Listener fired when a dragged item is removed.
   */
  private h removeListener;

  /**
   * Receives touch events when set.
   */
  private GestureDetector gestureDetector;

  /**
   * Height of the collapsed dragged item.
   */
  int dividerHeight = 1;

  private d dragListener;

  /** Adapter that creates the list elements. */
  k dragAdapter;

  /**
   * The currently dragged item's old index.
   */
  int dragPosition;

  /**
   * Touch offset within the dragged item, vertical.
   */
  int touchOffsetY;

  /**
   * The current drag bitmap.
   */
  private Bitmap dragBitmap;

  /**
   * Fraction of the height, from the bottom, used for the lower scroll threshold.
   */
  private float bottomRatio = 1f / 3f;

  /**
   * Fraction of the height, from the top, used for the upper scroll threshold.
   */
  private float topRatio = 1f / 3f;

  /**
   * The size of the dragging (bitmap) view.
   */
  int dragItemHeight;

  /**
   * Half the size of the dragging view.
   */
  private int dragItemHalfHeight;

  /**
   * The floating view that represents the dragged item being moved around the
   * list.
   */
  ImageView floatingView;

  WindowManager windowManager;

  /**
   * Layout parameters to use for the dragging view.
   */
  WindowManager.LayoutParams floatParams;

  /**
   * Touch offset within the dragged item, horizontal.
   */
  private int touchOffsetX;

  /**
   * Last touch X.
   */
  private int touchDownX;

  /**
   * Touch Y at the start of the gesture.
   */
  private int initialTouchY;

  /**
   * Last touch Y.
   */
  int lastTouchY;

  /**
   * The enclosing ScrollView, or null.
   */
  ScrollView scrollContainer;

  e dragRunnable = new j(this);

  float burgerFraction = 0.3F;

  int burgerMenuTopBound;

  private int burgerMenuBottomBound = 1;

  /**
   * Pixel position of the upper scroll threshold.
   */
  float upperThresholdRatio;

  /**
   * Pixel position of the lower scroll threshold.
   */
  float lowerThresholdRatio;

  /**
   * Upper threshold value to trigger scrolling (in view pixels).
   */
  private int upperThreshold;

  /**
   * Lower threshold value to trigger scrolling (in view pixels).
   */
  private int lowerThreshold;

  /** Distance of the upper threshold from the top padding. */
  float upperBoundOffset;

  /** Distance of the lower threshold from the bottom of the drag area. */
  float lowerBoundOffset;

  /** Color read from the layout attributes. */
  private int backgroundColor;

  /** Extra distance the floating view may move beyond the top and bottom of this layout. */
  float scrollMargin;

  /** Set when a drag was started by a long click. */
  private boolean dragStarted;

  /** If true, a touch outside the drag handle still records the touched item's position. */
  boolean expandOnTouch;

  /** Horizontal offset between screen and view coordinates. */
  private int dragOffsetX;

  /** Vertical offset between screen and view coordinates. */
  int dragOffsetY;

  /** Can this view be sorted. */
  boolean sortEnabled = true;

  private final int touchSlop;

  /** Scrolls the enclosing view while dragging. */
  private l dragScroller;

  /**
   * Instantiates a new drag vertical linear layout.
   * 
   * @param context the context
   * @param attrs the attrs
   */
  public DragVerticalLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Kept only when no attributes are passed; otherwise attribute 4 replaces it and defaults to
    // -1.
    swipeMode = SWIPE_MODE_RIGHT;
    final ViewConfiguration vc = ViewConfiguration.get(context);
    touchSlop = vc.getScaledTouchSlop();

    if (attrs != null) {
      // Values are read by index into StyleableAttrs.calendarAttrs, so the order of that array
      // decides which attribute each line reads.
      TypedArray a = getContext().obtainStyledAttributes(attrs, com.evernote.food.R.styleable.DragVerticalLinearLayout, 0,
          0);
      dividerHeight = a.getDimensionPixelSize(0, dividerHeight);
      // With attributes present, sorting defaults to off even though the field starts as true.
      sortEnabled = a.getBoolean(7, false);
      backgroundColor = a.getColor(3, 0xccffffff);
      swipeMode = a.getInt(4, -1);
      // Ratios above 0.5 are clamped; the thresholds themselves are computed later, once the view
      // has a height.
      setSlideRatio(a.getFloat(1, topRatio));
      burgerFraction = a.getFloat(2, burgerFraction);
      scrollMargin = a.getDimension(6, 0.0F);
      expandOnTouch = a.getBoolean(5, false);
      // Must stay after the last read; the TypedArray cannot be used once recycled.
      a.recycle();
    }

    // Has to exist before setAdapter or any drag, which both call into it without a null check.
    dragScroller = new l(this);
    setScroller(dragScroller);
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Looked up on every layout and before updateThresholds, which takes its height from the
    // container when there is one.
    scrollContainer = findScrollView(this);
    updateThresholds();
  }

  /**
   * Tries to find a wrapped {@link ScrollView} based on the hierarchy of the passed view.
   * 
   * @return the ScrollView or null.
   */
  private ScrollView findScrollView(View v) {
    View parent = v;
    while (parent != null) {
      if (parent instanceof ScrollView) {
        return (ScrollView) parent;
      }
      ViewParent next = parent.getParent();
      // The root's parent is not a ViewGroup, so the walk ends there with null.
      if (!(next instanceof ViewGroup)) {
        return null;
      }
      parent = (View) next;
    }

    return null;
  }

  /**
   * Sets the adapter and adds the views.
   * 
   * @param adapter the new adapter
   */
  public final void setAdapter(ListAdapter adapter) {
    dragScroller.c();
    removeAllViews();

    if (null != adapter) {
      dragAdapter = new k(this, adapter);
      for (int i = 0; i < adapter.getCount(); i++) {
        // Every item gets its own child and nothing is recycled, so a child index equals the
        // adapter position throughout this class.
        View v = dragAdapter.getView(i, null, null);
        addView(v);
      }
    } else {
      dragAdapter = null;
    }
    // Sends a cancel through the normal touch path so that a drag in progress reaches its
    // ACTION_CANCEL handling with the new children in place.
    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
  }

  /**
   * Notifies that a long click occurred on a specific view and starts the drag behavior.
   * 
   * @param view the view that received the long click.
   * @return true if the click was consumed.
   */
  @Override
  public boolean onLongClick(View view) {
    // Ignore long-clicks if we're not setup.
    if (dragListener == null && dropListener == null) {
      // Returning false leaves the long click to the default handling.
      return false;
    }

    // Climbs to this layout's direct child so the bitmap shows the whole row, not only the
    // long-clicked view.
    View draggableView = findTopChild(view);

    // get drag image/view
    draggableView.setDrawingCacheEnabled(true);
    // Copied before the next line turns the cache off, which discards the cached bitmap.
    Bitmap bitmap = Bitmap.createBitmap(draggableView.getDrawingCache());
    draggableView.setDrawingCacheEnabled(false);

    // dragPosition, expandedPosition and the touch offsets are not set here; they come from the
    // last ACTION_DOWN seen by onInterceptTouchEvent.
    dragItemHeight = draggableView.getHeight();
    dragItemHalfHeight = dragItemHeight / 2;

    // start to drag from user's touch position (not top of the view)
    startDrag(bitmap, touchDownX, lastTouchY);
    // Lets onTouchEvent swallow one following ACTION_CANCEL instead of ending the drag that just
    // started.
    dragStarted = true;

    return true;
  }

  /**
   * Traverses up the view hierarchy and finds the direct child of this layout that contains the
   * passed view.
   * 
   * @return the direct child of this layout, or the highest view reached.
   */
  private View findTopChild(View view) {
    View listChild = view;
    while (listChild != null) {
      ViewParent parent = listChild.getParent();
      if (parent == this || !(parent instanceof View)) {
        break;
      }
      listChild = (View) parent;
    }
    return listChild;
  }

  private int getChildHeight(int index) {
    final View child = getChildAt(index);
    // An index outside the children, such as -1 or the child count, counts as height 0.
    return child == null ? 0 : child.getHeight();
  }

  /**
   * Gets the expected item height.
   * 
   * @param index the index of the child.
   * @return the calculated height of the child, plus dividers, etc.
   */
  private int getItemSpan(int index) {
    int childHeight = 0;
    // in this case, use a hardcoded height
    if (index == expandedPosition) {
      childHeight += dragItemHeight;
      return childHeight;
    }
    /*
     * The above case covers the only situation in which the hardcoded height
     * should be used. The next switch checks for special cases.
     */
    switch (dragState) {
      // when sliding down, need to remove one height of divider
      case DRAG_STATE_DOWN :
        // Between dragPosition and expandedPosition each span is read from the next child, as if
        // the rows had already moved up one slot. E.g. dragPosition 2, expandedPosition 4, rows 50
        // high, divider 1, dragItemHeight 50: index 2 gives 50 + 1 = 51; index 3 reads child 4,
        // grown to 100 by expandItem, and gives 100 - 50 = 50.
        if (index < dragPosition || index >= expandedPosition) {
          break;
        }
        int nextIndex = index + 1;
        childHeight += getChildHeight(nextIndex);

        if (index == dragPosition) {
          childHeight += dividerHeight;
        }

        if (index == expandedPosition - 1) {
          childHeight -= dragItemHeight;
        }

        return childHeight;

      // when sliding up, need to add one height of divider
      case DRAG_STATE_UP :
        // Mirror of the downward case for indices after expandedPosition up to dragPosition,
        // reading the previous child instead.
        if (index > dragPosition || index <= expandedPosition) {
          break;
        }
        nextIndex = index - 1;
        childHeight += getChildHeight(nextIndex);

        if (index == dragPosition) {
          childHeight += dividerHeight;
        }

        if (index == expandedPosition + 1) {
          childHeight -= dragItemHeight;
        }

        return childHeight;
    }
    // otherwise, get the height from the rendered item
    childHeight = getChildHeight(index);

    return childHeight;
  }

  /**
   * Helper method used for testing the insertion points. Retrieves the vertical offset for the item
   * based on the passed position.
   * 
   * @param position the item position
   * @param offset the top of the item at position
   * @return the relative position of the passed item with respect to 0 being the upper left of the
   *         managed view.
   */
  private int adjustOffset(int position, int offset) {
    if (position == 0) {
      return offset;
    }

    // Shifts the slot's top by half the difference between a neighbouring span and dragItemHeight,
    // with integer division. E.g. span 80, dragItemHeight 50: at or above the expanded slot, using
    // the previous span, the shift is (50 - 80) / 2 = -15; below it, using this slot's span, it is
    // +15. Position 0 is never shifted.
    if (position <= expandedPosition) {
      return offset + (dragItemHeight - getItemSpan(position - 1)) / 2;
    } else {
      return offset + (getItemSpan(position) - dragItemHeight) / 2;
    }
  }

  /**
   * Get the absolute height of the visible drag area.
   * 
   * @return the height of the drag area.
   */
  public final int getDragAreaHeight() {
    // Without a scroll container the direct parent is cast to ViewGroup; in both cases only the
    // bottom padding is subtracted.
    return scrollContainer == null
                       ? (((ViewGroup) getParent()).getMeasuredHeight() - ((ViewGroup) getParent())
                           .getPaddingBottom())
                       : scrollContainer.getMeasuredHeight() - scrollContainer.getPaddingBottom();
  }

  /**
   * Retrieves the scroll offset of the wrapping scroll view.
   * 
   * @return the current scrolled offset of the wrapping scroll view or 0 if this is not wrapped by
   *         a scroll view.
   */
  public final int getScrollOffset() {
    return scrollContainer == null ? 0 : scrollContainer.getScrollY();
  }

  private int getHorizontalScroll() {
    return scrollContainer == null ? 0 : scrollContainer.getScrollX();
  }

  /**
   * Gets the current relative top.
   * 
   * @return the relative top
   */
  final int getTopOffset() {
    return getTopInParent(this);
  }

  /**
   * Retrieves the offset of the passed view from the top of the enclosing scroll view's content.
   * 
   * @param child the managed view
   * @return the relative top of the passed child.
   */
  private int getTopInParent(View child) {
    if (child == null) {
      return 0;
    }
    final ViewParent parent = child.getParent();

    // Adds the top and top padding of this view and of each ancestor up to and including the
    // ScrollView's direct child, or up to the root. E.g. this layout at top 10 with padding 4,
    // inside the ScrollView's child at top 0 with padding 8: 0 + 8 + 10 + 4 = 22.
    if (parent instanceof ScrollView) {
      return child.getTop() + child.getPaddingTop();
    } else {
      // the root of the hierarchy has a parent that is not a View
      final View parentView = parent instanceof View ? (View) parent : null;
      return getTopInParent(parentView) + child.getTop() + child.getPaddingTop();
    }

  }

  private int getLeftOffset() {
    return getLeftInParent(this);
  }

  private int getLeftInParent(View child) {
    if (child == null) {
      return 0;
    }
    final ViewParent parent = child.getParent();

    if (parent instanceof ScrollView) {
      return child.getLeft() + child.getPaddingLeft();
    } else {
      // the root of the hierarchy has a parent that is not a View
      final View parentView = parent instanceof View ? (View) parent : null;
      return getLeftInParent(parentView) + child.getLeft() + child.getPaddingLeft();
    }

  }

  /**
   * Positions the dragged item in the middle of the bounds of the two views at the insertPosition.
   * 
   * @param yInParent y of the touch within this layout
   * @param insertPosition position where the animating view insertion will occur.
   * @param adjustedTop top of the item at insertPosition
   * @return the position where the view should be inserted.
   */
  private int findInsertPosition(int yInParent, int insertPosition, int adjustedTop) {
    // first adjust location based on the drag item's neighboring views
    int adjustedPositionY = Math.max(dragItemHalfHeight, yInParent - touchOffsetY
        + dragItemHalfHeight);

    // The corrections below depend on dragState, so updateDragState must have run after the last
    // change of expandedPosition. adjustedPositionY above is the dragged item's centre, kept at
    // least dragItemHalfHeight: touch y 130, touchOffsetY 20 and half height 25 give 135.
    switch (dragState) {
      case DRAG_STATE_DOWN :
        // expand divider and use to calculate insert position
        if (insertPosition == dragPosition + 1) {
          adjustedTop -= dividerHeight;
        }

        if (insertPosition > dragPosition && insertPosition <= expandedPosition) {
          insertPosition--;
        }

        break;

      case DRAG_STATE_UP :
        if (insertPosition == dragPosition) {
          adjustedTop += dividerHeight;
        }

        if (insertPosition > expandedPosition) {
          insertPosition++;
        }

        break;
    }

    if (adjustedPositionY < adjustOffset(insertPosition, adjustedTop)) {
      // search upward
      while (true) {
        if (insertPosition < 0) {
          break;
        }
        insertPosition--;
        if (insertPosition <= 0) {
          insertPosition = 0;
          break;
        }
        adjustedTop -= getItemSpan(insertPosition);
        if (adjustedPositionY >= adjustOffset(insertPosition, adjustedTop)) {
          break;
        }
      }
    } else {
      // search downward
      final int cmax = dragAdapter.getCount();
      // Stops at the last index, so adjustOffset is never asked about a slot past the end.
      while (insertPosition < cmax && insertPosition != cmax - 1) {
        adjustedTop += getItemSpan(insertPosition);
        if (adjustedPositionY < adjustOffset(insertPosition + 1, adjustedTop)) {
          break;
        }
        insertPosition++;
      }
    }

    if (insertPosition < 0) {
      return 0;
    }

    // The upward correction can start the search at getCount(), which skips the downward loop;
    // this maps it back to the last index.
    if (insertPosition >= dragAdapter.getCount()) {
      return dragAdapter.getCount() - 1;
    }

    return insertPosition;
  }

  /**
   * Handles touches and drag moves depending on current behavioral configuration.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean handled = false;

    if (dragAdapter == null) {
      return handled;
    }

    if (dragListener != null || dropListener != null) {
      switch (ev.getAction()) {

        case MotionEvent.ACTION_DOWN : {

          final int x = (int) ev.getX();
          final int y = (int) ev.getY();

          // check that scroll position works
          final int contentOffsetY = getScrollOffset();
          final int contentOffsetX = getLeftOffset();
          final int actualX = x + contentOffsetX;
          // Must match the adjustment in onTouchEvent, since lastTouchY set here is compared with
          // the coordinates computed there. A negative scroll leaves y unadjusted.
          final int actualY = contentOffsetY < 0 ? y : y - (contentOffsetY - getTopOffset());
          // absolute content position...
          touchDownX = x - getHorizontalScroll();
          lastTouchY = actualY;
          initialTouchY = actualY;

          // now get relativeposition
          int position = pointToPosition(y);
          if (position == -1) {
            break;
          }

          // pointToPosition works on the layout-relative y, not actualY; with no items it returns
          // 0, which this check rejects.
          if (position < 0 || position >= dragAdapter.getCount() + 0) {
            break;
          }

          // Rows must be ViewGroups, and a row's tag, when set, must be a View; anything else
          // fails these casts.
          final ViewGroup listItem = (ViewGroup) getChildAt(position);
          touchOffsetX = x - listItem.getLeft();
          touchOffsetY = y - listItem.getTop();

          final int screenX = (int) ev.getRawX();
          final int screenY = (int) ev.getRawY();
          // Difference between screen and content coordinates, later added to place the float
          // window. E.g. rawX 400 and touchDownX 380 give 20.
          dragOffsetX = screenX - touchDownX;
          dragOffsetY = screenY - lastTouchY;

          dragItemHeight = listItem.getHeight();
          dragItemHalfHeight = dragItemHeight / 2;
          // Recorded on every down, even when no drag starts, because a later long click relies on
          // them.
          expandedPosition = dragPosition = position;

          // the item's tag holds its drag handle; locationBuffer[x,y] are absolute measurements
          final View dragHandle = (View) listItem.getTag();
          boolean onDragHandle = false;
          if (dragHandle != null) {
            dragHandle.getLocationOnScreen(locationBuffer);
            // Strict comparisons, so a touch exactly on the handle's edge does not start a drag.
            onDragHandle = screenX > locationBuffer[0] && screenY > locationBuffer[1]
                && screenX < locationBuffer[0] + dragHandle.getWidth()
                && screenY < locationBuffer[1] + dragHandle.getHeight();
          }

          if (onDragHandle) {

            /* create floating top view */
            ViewGroup topView = (ViewGroup) findTopChild(listItem);
            topView.setDrawingCacheEnabled(true);
            // Create a copy of the drawing cache so that it does not get recycled
            // by the framework when the list tries to clean up memory
            Bitmap bitmap = Bitmap.createBitmap(topView.getDrawingCache());
            topView.setDrawingCacheEnabled(false);

            // Determine the drag offset of this list item
            dragItemHeight = topView.getHeight();
            dragItemHalfHeight = dragItemHeight / 2;
            expandedPosition = dragPosition = position;

            startDrag(bitmap, actualX, actualY);
            // Intercepting sends the rest of the gesture to onTouchEvent.
            return true;
          }

          if (expandOnTouch) {
            dragItemHeight = listItem.getHeight();
            dragItemHalfHeight = dragItemHeight / 2;
            expandedPosition = dragPosition = position;
          }
          return handled;
        }

        default :
          break;
      }

    }

    // must be in the middle of a drag
    if (dragState != DRAG_STATE_NONE) {
      // While a drag runs every event is passed to onTouchEvent here and intercepted, so children
      // no longer receive it.
      this.onTouchEvent(ev);
      handled = true;

    } else {
      handled = super.onInterceptTouchEvent(ev);
    }

    return handled;
  }

  /**
   * Sets the slide ratio for all of the sides of the view.
   * 
   * @param dragSlideRatio the new slide ratio
   */
  private void setSlideRatio(float dragSlideRatio) {
    applyRatios(dragSlideRatio, dragSlideRatio);
  }

  private void applyRatios(float top, float bottom) {
    // Each ratio is capped at 0.5, so the upper threshold never lies below the lower one; values
    // under 0.5 are used as given.
    if (bottom > 0.5f) {
      bottomRatio = 0.5f;
    } else {
      bottomRatio = bottom;
    }

    if (top > 0.5f) {
      topRatio = 0.5f;
    } else {
      topRatio = top;
    }
    // only update once the view has been measured
    if (getHeight() != 0) {
      // Before the first measure the height is 0; onLayout and onSizeChanged compute the
      // thresholds then.
      updateThresholds();
    }
  }

  private void updateThresholds() {
    final int top = getPaddingTop();
    int h = getHeight() - top - getPaddingBottom();

    // With a scroll container the visible height comes from it, while the padding still comes from
    // this layout.
    if (scrollContainer != null) {
      h = scrollContainer.getHeight() - top - getPaddingBottom();
    }

    // E.g. top padding 20, h 600, both ratios 0.25: upper threshold 20 + 150 = 170, lower 20 + 450
    // = 470, and both bound offsets are 150.
    upperThresholdRatio = top + h * topRatio;
    lowerThresholdRatio = top + h * (1 - bottomRatio);
    upperThreshold = (int) upperThresholdRatio;
    lowerThreshold = (int) lowerThresholdRatio;
    upperBoundOffset = upperThresholdRatio - top;
    lowerBoundOffset = top + h - lowerThresholdRatio;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    updateThresholds();
  }

  /**
   * Stops a current drag operation.
   * 
   * @param springBack true to pass the dragged item to the remove listener instead of dropping it.
   */
  private void stopDrag(boolean springBack) {
    dragScroller.c();
    // stop dragging
    boolean notify = false;

    // On removal no child is rebuilt or resized; the listener gets the original index.
    if (springBack) {
      if (removeListener != null) {
        removeListener.a(dragPosition);
      }
    } else {
      // The drop listener runs only for an in-range target, and before the children are rebuilt
      // below from the adapter, which must by then hold the new order.
      if (dropListener != null && expandedPosition >= 0
          && expandedPosition < dragAdapter.getCount()) {
        // call callback
        dropListener.a(dragPosition + 0
            , expandedPosition + 0);
        notify = true;
      }

      // resize if needed
      final View view = getChildAt(expandedPosition);
      if (view != null) {
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.requestLayout();
      }

      getBottomPosition();
    }

    removeFloatingView();
    dragState = DRAG_STATE_NONE;

    if (notify) {
      // Each removal is paired with an addition at the same index, keeping the child count equal
      // to the adapter count. Only the dropped slot and the first and last children are recreated.
      removeViewAt(dragPosition);
      addView(dragAdapter.getView(expandedPosition + 0, null, this)
          , expandedPosition);
      // add divider views
      if (expandedPosition != 0) {
        removeViewAt(0);
        addView(dragAdapter.getView(0, null, this), 0);

      }

      if (expandedPosition != dragAdapter.getCount() - 1) {
        removeViewAt(dragAdapter.getCount() - 1);
        addView(dragAdapter.getView(dragAdapter.getCount() - 1, null, this),
            dragAdapter.getCount() - 1);
      }
    }
  }

  /**
   * Sets the drag state based on the current position of the dragged item.
   */
  private void updateDragState() {
    if (floatingView == null) {
      dragState = DRAG_STATE_NONE;
    } else if (expandedPosition == dragPosition) {
      dragState = DRAG_STATE_DRAG;
    } else if (dragPosition < expandedPosition) {
      dragState = DRAG_STATE_DOWN;
    } else {
      dragState = DRAG_STATE_UP;
    }
  }

  /**
   * Sets the expanded item view at position to a height corresponding with the height of a list
   * item.
   * 
   * @param pos the index of the item to "expand."
   */
  private void expandItem(final int pos) {
    // Rows must be RelativeLayouts here, since their gravity is changed.
    final RelativeLayout v = (RelativeLayout) getChildAt(pos);

    if (v == null || floatingView == null) {
      return;
    }

    int oldHeight;
    final ViewGroup.LayoutParams lp = v.getLayoutParams();
    oldHeight = lp.height;

    // restoring hidden view
    if (lp.height == dividerHeight && pos == dragPosition) { // restoring
      // dragged item
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    } else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT && pos != expandedPosition) {
      // resizing non-dragged item
      lp.height = v.getHeight() + dragItemHeight;
      // Content stays on the side facing the dragged row's origin, so the gap opens on the far
      // side, where the item would land.
      if (pos > dragPosition) {
        v.setGravity(Gravity.TOP);
      } else {
        v.setGravity(Gravity.BOTTOM);
      }
    } else {
      Log.e("DVLL", "expand item skipped");
    }

    if (lp.height != oldHeight) {
      v.requestLayout();
    }
  }

  /**
   * Sets the collapsed item view at position to a height corresponding with the height of a divider.
   * 
   * @param pos the pos
   */
  private void collapseItem(int pos) {
    final View v = getChildAt(pos);

    if (v == null) {
      return;
    }

    int oldHeight;
    final ViewGroup.LayoutParams lp = v.getLayoutParams();
    oldHeight = lp.height;

    // hiding dragged view
    if (pos == dragPosition) {
      // Leaving the dragged row's own slot shrinks it to dividerHeight; expandItem restores it
      // when the drag comes back.
      lp.height = dividerHeight;
    }

    else if (pos == expandedPosition) {
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    } else {
      Log.e("DVLL", "collapse ignored, pos=" + pos);
    }

    if (lp.height != oldHeight) {
      v.invalidate();
      v.requestLayout();
    }
  }

  /**
   * Expands the selected list item and collapses the previously-expanded view.
   * 
   * @param position the new expanded item position
   * @return true if a view was re-laid out.
   */
  private boolean updateExpandedItem(int position) {
    if (position != expandedPosition) {
      Log.i("DVLL", "collapsing=" + expandedPosition + " expanding=" + position
          + "==========================");

      /*
       * Here we reset the expanded item by setting its layout params to
       * the same values as a regular divider movement above position.
       */
      collapseItem(expandedPosition);
      /*
       * We are expanding a new cell. Set its layout params to the height
       * of the floating view.
       */
      expandItem(position);

      if (dragListener != null) {
        d listener = dragListener;
        int previousPosition = expandedPosition;
      }
      // Set only after collapseItem and expandItem, which both compare against the previous value;
      // updateDragState then derives the state from the new one.
      this.expandedPosition = position;
      updateDragState();

      // signal layout is needed
      return true;
    }
    return false;
  }

  /**
   * Repositions the dragged item within the list as necessary and automates list scrolling.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    int entryX = (int) ev.getX(), entryY = (int) ev.getY();
    if (dragAdapter == null) {
      return false;
    }
    boolean handled = false;

    if (gestureDetector != null) {
      gestureDetector.onTouchEvent(ev);
    }
    if ((dragListener != null || dropListener != null) && floatingView != null) {
      // Masking drops the pointer index bits; other pointers' actions match no case below.
      switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN :
          // ACTION_DOWN only refreshes touchDownX and lastTouchY below, with unadjusted
          // coordinates.
          break;

        case MotionEvent.ACTION_CANCEL :
          // the cancel following a long-click drag start is consumed once
          if (dragStarted) {
            dragStarted = false;
            return false;
          }
          // fall through
        case MotionEvent.ACTION_UP :
          final Rect r = tempRect;
          floatingView.getDrawingRect(r);

          // Removal needs SWIPE_MODE_LEFT and an x beyond three quarters of the float's drawing
          // width, e.g. past 300 for a width of 400.
          if (swipeMode == SWIPE_MODE_LEFT && ev.getX() > r.right * 3 / 4) {
            stopDrag(true);

          } else {
            stopDrag(false);
          }

          break;

        case MotionEvent.ACTION_MOVE :
          // hide the dragged item on the first move
          if (lastTouchY == initialTouchY) {
            // Also runs when a later move returns to exactly the starting y.
            View vv = getChildAt(dragPosition);
            if (vv != null) {
              vv.setVisibility(View.INVISIBLE);
            }
          }

          int contentOffsetY = getScrollOffset();
          int contentOffsetX = getLeftOffset();
          entryX = entryX + contentOffsetX;
          entryY = contentOffsetY < 0 ? entryY : entryY - (contentOffsetY - getTopOffset());

          // avoid small moves -- touch slop
          if (Math.abs(entryY - lastTouchY) < touchSlop / 3) {
            // E.g. a slop of 24 ignores vertical steps under 8 pixels. Returning here also skips
            // the update of lastTouchY, so small steps add up until their sum passes the limit;
            // horizontal movement alone never moves the float.
            return true;
          }

          updateDragView(entryX, entryY);

          /*
           * Test all views. If we have an overlap that is large enough, we
           * may want to create a new list.
           */
          if (!dragScroller.a()) {
            View vv = getChildAt(expandedPosition);
            int adjustedTop, position;
            if (vv == null) {
              // expanded view has been collapsed
              final int pos = findTopPosition();
              position = pos + getChildCount() / 2;
              adjustedTop = getChildAt(position - pos).getTop();

            } else {
              adjustedTop = vv.getTop();
              position = expandedPosition;
            }

            // uses the touch y within this layout, without the scroll adjustment
            position = findInsertPosition((int) ev.getY(), position, adjustedTop);

            if (updateExpandedItem(position)) {
              // signal layout is needed
              requestLayout();
            }
          }

          // see if we should scroll up, down, kill scrolls, or do
          // nothing.
          final int scrollState = dragScroller.b();
          // Scrolling down is requested only while the finger is below the lower threshold and
          // still moving down; the upward case mirrors it. Holding still beyond a threshold leaves
          // the scroller as it is.
          if (entryY > lastTouchY && entryY > lowerThreshold && scrollState != SCROLL_DOWN) {
            if (scrollState != SCROLL_NONE) {
              dragScroller.c();
            }
            dragScroller.a(SCROLL_DOWN);

          } else if (entryY < lastTouchY && entryY < upperThreshold
                                     && scrollState != SCROLL_UP) {
            if (scrollState != SCROLL_NONE) {
              dragScroller.c();
            }
            dragScroller.a(SCROLL_UP);

          } else if (entryY >= upperThreshold && entryY <= lowerThreshold
                                     && dragScroller.a()) {
            dragScroller.c();
          }

          break;
      }
      // Updated for every action in the drag path, including ACTION_DOWN and ACTION_UP.
      touchDownX = entryX;
      lastTouchY = entryY;
      handled = true;
    } else {
      handled = super.onTouchEvent(ev);
    }
    return handled;
  }

  /**
   * Creates a ImageView to serve as the fake float view for the list elements as they are being
   * dragged.
   * 
   * @param bm the bitmap under the drag float.
   * @param x x location of the touch.
   * @param y y location of the touch.
   */

  private void startDrag(Bitmap bm, int x, int y) {

    // Keeps ancestors such as the ScrollView from taking over the following moves.
    if (getParent() != null) {
      getParent().requestDisallowInterceptTouchEvent(true);
    }

    // Any earlier float window is removed and its bitmap recycled first, so at most one exists.
    removeFloatingView();

    floatParams = new WindowManager.LayoutParams();
    floatParams.gravity = Gravity.TOP | Gravity.LEFT;

    // calculate offset for floatView
    floatParams.x = x - touchOffsetX + dragOffsetX;
    // Touch position minus the offset inside the row plus the screen offset. E.g. x 100,
    // touchOffsetX 30 and dragOffsetX 20 give 90.
    floatParams.y = y - touchOffsetY + dragOffsetY;

    floatParams.alpha = 0.7f;
    floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    floatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    // Not touchable, so the gesture keeps reaching this layout while the float moves under the
    // finger.
    floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    floatParams.format = PixelFormat.TRANSLUCENT;
    floatParams.windowAnimations = 0;

    Context context = getContext();
    final ImageView v = new ImageView(context);

    v.setPadding(0, 0, 0, 0);

    v.setImageBitmap(bm);

    // The bitmap now belongs to the float: removeFloatingView recycles it, so callers must not
    // keep using it.
    dragBitmap = bm;

    windowManager = (WindowManager) context.getSystemService("window");
    windowManager.addView(v, floatParams);
    floatingView = v;

    dragState = DRAG_STATE_DRAG;

    return;
  }

  /**
   * Moves the floating view around during a drag.
   * 
   * @param x x location of the touch.
   * @param y y location of the touch.
   */
  private void updateDragView(int x, int y) {

    if (swipeMode == SWIPE_MODE_LEFT) {
      final int imageWidth = floatingView.getWidth();
      float alpha;

      if (x > imageWidth / 2) {
        // Past the middle the float fades toward the right edge: width 400 and x 300 give (400 -
        // 300) / 200 = 0.5; an x beyond the width gives a negative value.
        alpha = (float) (imageWidth - x) / (imageWidth / 2);
      } else {
        alpha = 0.7f;
      }

      floatParams.alpha = alpha;
    }

    // Mode 2 follows the finger like SWIPE_MODE_RIGHT; every other mode pins x to the layout's
    // left offset.
    if (swipeMode == SWIPE_MODE_RIGHT || swipeMode == 2) {
      floatParams.x = x - touchOffsetX + dragOffsetX;
    } else {
      floatParams.x = getLeftOffset();
    }

    // bounds check against vertical list
    int upperBound = getTopOffset()
        // need to account for scrolled position
        - getScrollOffset() - (int) scrollMargin;

    // adjust to allow for children above view
    if (upperBound < 0) {
      upperBound = 0;
    }

    // bottom of the last child
    final int depth = getChildCount() - 1;
    // Needs at least one child; drags start only on an existing row.
    final int bottomOffset = getChildAt(depth).getBottom();

    int lowerBound = getTopOffset() + bottomOffset - getScrollOffset() + (int) scrollMargin;

    if (lowerBound > getDragAreaHeight()) {
      lowerBound = getDragAreaHeight();
    }

    // Keeps the float between upperBound and lowerBound minus its height. E.g. bounds 0 and 800,
    // height 50, touchOffsetY 10: y 900 puts the top at 750 plus dragOffsetY.
    if (y - touchOffsetY < upperBound) {
      floatParams.y = upperBound + dragOffsetY;
    } else if (y - touchOffsetY + dragItemHeight > lowerBound) {
      floatParams.y = lowerBound + dragOffsetY - dragItemHeight;
    } else {
      floatParams.y = y - touchOffsetY + dragOffsetY;
    }

    windowManager.updateViewLayout(floatingView, floatParams);

    // Change view state based on trash icon location.
    if (removeIndicator != null) {
      int width = floatingView.getWidth();
      // Level 2 in the bottom quarter of the drag area (y over 600 when it is 800 high), else 1
      // past a quarter of the float's width, else 0.
      if (y > getDragAreaHeight() * 3 / 4) {

        removeIndicator.setLevel(2);

      } else if (width > 0 && x > width / 4) {

        removeIndicator.setLevel(1);

      } else {
        removeIndicator.setLevel(0);

      }
    }
  }

  /**
   * Removes the dragged item from the view.
   */
  private void removeFloatingView() {
    if (floatingView != null) {
      floatingView.setVisibility(View.GONE);
      WindowManager mgr = (WindowManager) getContext().getSystemService("window");
      mgr.removeView(floatingView);
      // Cleared before the bitmap is recycled below, so the view never holds a recycled bitmap.
      floatingView.setImageDrawable(null);
      floatingView = null;
      this.invalidate();
    }

    if (dragBitmap != null) {
      dragBitmap.recycle();
      dragBitmap = null;
    }

    if (removeIndicator != null) {
      removeIndicator.setLevel(0);

    }
  }

  // //////////////////////////////
  // Public APIs for customization
  // //////////////////////////////

  /**
   * Set a custom drop listener implementation.
   * 
   * @param dropListener the drop listener
   */
  public final void setDropListener(g dropListener) {
    this.dropListener = dropListener;
  }

  /**
   * Set the remove listener implementation.
   * 
   * @param removeListener the remove listener
   */
  public final void setRemoveListener(h removeListener) {
    this.removeListener = removeListener;
  }

  /**
   * Queries the children of this layout to determine the child view at the top of the visible
   * layout region.
   * 
   * @return the index of the child at the top of the visible area, or 0.
   */
  public final int findTopPosition() {
    if (dragAdapter == null || dragAdapter.getCount() == 0) {
      return 0;
    }
    // find top view position
    int topPosition = getScrollOffset() - getTopOffset();
    // How far the layout's top is scrolled out of view, walked through measured heights. E.g. 120
    // with rows 50 high leaves 70, 20, then -30, so index 2. A negative value gives 0.
    if (topPosition >= 0) {
      final int N = getChildCount();
      for (int i = 0; i < N; i++) {
        if (getChildAt(i) == null) {
          continue;
        }
        topPosition -= getChildAt(i).getMeasuredHeight();
        if (topPosition <= 0) {
          // we found the top
          traverseChildren(getChildAt(i));
          return i;
        }
      }
    }
    return 0;
  }

  private void traverseChildren(View view) {
    if (!(view instanceof ViewGroup)) {
      return;
    }
    final ViewGroup group = (ViewGroup) view;
    final int N = group.getChildCount();

    for (int i = 0; i < N; i++) {
      View v = group.getChildAt(i);
      if (v instanceof ViewGroup) {
        traverseChildren(v);
      }
    }
  }

  /**
   * Queries the children of this layout to determine the adapter position of the child view at the
   * bottom of the visible layout region.
   */
  public final int getBottomPosition() {
    if (dragAdapter == null || dragAdapter.getCount() == 0) {
      return 0;
    }

    // find bottom view position
    int topPosition = getDragAreaHeight() + (getScrollOffset() - getTopOffset());

    // Adds the visible height, so the result is the row at the bottom edge; past all rows it is
    // the last index.
    if (topPosition >= 0) {
      final int N = getChildCount();
      for (int i = 0; i < N; i++) {
        if (getChildAt(i) == null) {
          continue;
        }

        topPosition -= getChildAt(i).getMeasuredHeight();
        if (topPosition <= 0) {
          traverseChildren(getChildAt(i));
          return i;
        }
      }
      return dragAdapter.getCount() - 1;
    }
    return 0;
  }

  /**
   * Converts a y coordinate to an adapter index.
   * 
   * @param yLocation y-coordinate to locate.
   * @return the index of the child under the selected pixel.
   */
  private int pointToPosition(int yLocation) {
    if (dragAdapter == null || dragAdapter.getCount() == 0) {
      return 0;
    }

    int topPosition = yLocation;
    if (topPosition < 0) {
      Log.e("DVLL", "pointToPosition list isn't on screen!!!!==============================");
    } else {
      final int N = getChildCount();
      for (int i = 0; i < N; i++) {
        if (getChildAt(i) == null) {
          continue;
        }

        // A y exactly on a row boundary belongs to the upper row: with rows 50 high, y 50 gives 0
        // and y 51 gives 1. A negative y gives 0 after logging; one below all rows gives the last
        // index.
        topPosition -= getChildAt(i).getHeight();
        if (topPosition <= 0) {
          // we found the child
          traverseChildren(getChildAt(i));
          return i;
        }
      }
      return dragAdapter.getCount() - 1;
    }
    return 0;
  }

  /**
   * Sets the scroller.
   * 
   * @param dragScroller the new scroller
   */
  private void setScroller(l dragScroller) {
    this.dragScroller = dragScroller;
  }
}
