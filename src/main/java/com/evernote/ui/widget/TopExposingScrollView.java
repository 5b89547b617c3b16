/*
 * A vertical scroll container that keeps a header (the view with id top_exposed_view in its
 * parent) above its content and moves between an open state at scroll 0, where the header is fully
 * shown, and a closed state at closedScrollLimit. Measure and layout find that header and a
 * ZoomPagerHost inside it, pad the child content by the header height, and derive falseTop and
 * closedScrollLimit from it. On release, touch handling calls openTop, closeTop or
 * moveToClosestPosition, and computeScroll steps those animations on the ScrollView's own
 * scroller. A global layout listener feeds checkKeyboard, which pauses header adjustments while a
 * soft keyboard takes height.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;
import android.widget.Scroller;

import com.evernote.food.R;
import com.evernote.food.StyleAttrs;
import com.evernote.ui.TwoWayScrollView;

import java.lang.reflect.Field;

public class TopExposingScrollView extends TwoWayScrollView
{

    public TopExposingScrollView(Context context)
    {
        super(context);
        // With no attribute set, readAttributes takes its fallback branch: topOffset becomes the
        // -1 sentinel, openThreshold and snapDistance become 30 px, and topPadding,
        // exposedTopDistance and maxSpecSize stay 0.
        readAttributes(context, null, -1);
    }

    public TopExposingScrollView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        readAttributes(context, attributeset, -1);
    }

    public TopExposingScrollView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        // The style argument is passed on as the default style attribute for
        // obtainStyledAttributes.
        readAttributes(context, attributeset, i);
    }

    /**
     * Runs after the super constructor because it reads resources and needs the superclass
     * scroller to exist already. It fills every tuning field, the touch slop and the keyboard
     * threshold used later by layout and touch handling.
     */
    private void readAttributes(Context context1, AttributeSet attributeset, int i)
    {
        TypedArray typedarray;
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        if(attributeset != null)
        {
            typedarray = context1.obtainStyledAttributes(attributeset, StyleAttrs.TopExposingScrollView, i, 0);
            // Attributes are read by position in the StyleAttrs.TopExposingScrollView array, and
            // the defaults are raw pixels. A topOffset of -1 is replaced in onLayout by half the
            // view width.
            topOffset = typedarray.getDimensionPixelSize(0, -1);
            openThreshold = typedarray.getDimensionPixelSize(1, 30);
            snapDistance = typedarray.getDimensionPixelSize(2, 30);
            topPadding = typedarray.getDimensionPixelSize(3, 0);
            exposedTopDistance = typedarray.getDimensionPixelSize(4, 50);
            // A maxSpecSize of 0 turns off the width cap in onMeasure.
            maxSpecSize = typedarray.getDimensionPixelSize(5, 0);
            limitToLandscape = typedarray.getBoolean(6, false);
        } else
        {
            topOffset = -1;
            openThreshold = 30;
            snapDistance = 30;
        }
        handleDragHeight = context1.getResources().getDimensionPixelSize(R.dimen.gallery_handle_drag_height);
        // The starting orientation is recorded so that onOrientationChanged reacts only to a real
        // change.
        orientation = getContext().getResources().getConfiguration().orientation;
        // Reuse the private scroller of android.widget.ScrollView so animations can be driven from here
        try
        {
            Class class1 = getClass();
            // Climbs the superclass chain until it reaches the platform ScrollView that declares
            // mScroller.
            do
                class1 = class1.getSuperclass();
            while(!class1.getName().equals("android.widget.ScrollView"));
            Log.i("Scroller", (new StringBuilder("class: ")).append(class1.getName()).toString());
            Field field = class1.getDeclaredField("mScroller");
            field.setAccessible(true);
            Object obj = field.get(this);
            // The object's type decides which one of scroller or overScroller is set, and every
            // helper below checks scroller first. Any other object leads to a private Scroller
            // with a decelerate interpolator.
            if(obj instanceof Scroller)
            {
                scroller = (Scroller)obj;
            } else
            if(obj instanceof OverScroller)
            {
                overScroller = (OverScroller)obj;
            } else
            {
                scroller = new Scroller(getContext(), new DecelerateInterpolator());
            }
        }
        catch(NoSuchFieldException nosuchfieldexception)
        {
            nosuchfieldexception.printStackTrace();
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
            illegalargumentexception.printStackTrace();
        }
        catch(IllegalAccessException illegalaccessexception)
        {
            illegalaccessexception.printStackTrace();
        }
        // touchSlop is the movement limit used for scroll direction in computeScroll and for tap
        // detection in onTouchEvent.
        touchSlop = ViewConfiguration.get(context1).getScaledTouchSlop();
        Resources resources = getResources();
        float f = context1.getResources().getDisplayMetrics().scaledDensity;
        TypedValue typedvalue = new TypedValue();
        float actionBarHeight;
        // The action bar height comes from the platform attribute, then the app's own attribute,
        // then 48 scaled units. For example, with scaledDensity 2 and neither attribute resolving,
        // the threshold is 96 + 160 = 256 px.
        if(context1.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedvalue, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedvalue.data, resources.getDisplayMetrics());
        else
        if(context1.getTheme().resolveAttribute(R.attr.actionBarSize, typedvalue, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedvalue.data, resources.getDisplayMetrics());
        else
            actionBarHeight = 48F * f;
        // Height lost by the content view beyond this is taken as the soft keyboard being shown
        keyboardThreshold = (int)(actionBarHeight + f * 80F);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The first child is the content view that receives the header padding.
        contentView = getChildAt(0);
    }

    /**
     * A depth-first search that returns the first ZoomPagerHost in child order. Once topListener
     * is set, it is returned directly and the tree is not searched again.
     */
    private ZoomPagerHost findTopListener(View view)
    {
        if(topListener != null)
            return topListener;
        if(view == null)
            return null;
        if(view instanceof ZoomPagerHost)
            return (ZoomPagerHost)view;
        if(view instanceof ViewGroup)
        {
            ViewGroup viewgroup = (ViewGroup)view;
            int i = viewgroup.getChildCount();
            for(int j = 0; j < i; j++)
            {
                ZoomPagerHost zoompagerhost = findTopListener(viewgroup.getChildAt(j));
                if(zoompagerhost != null)
                    return zoompagerhost;
            }

        }
        return null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The orientation is checked on every measure as well as in onConfigurationChanged. The
        // stored orientation then keeps the delayed runnable from being posted twice for one
        // change.
        onOrientationChanged(getResources().getConfiguration());
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int orientation = getResources().getConfiguration().orientation;
        // Orientation 2 is landscape. For example, maxSpecSize 600 and a measured width of 1080 in
        // landscape give a width spec of 600 with the original mode.
        if(maxSpecSize > 0 && maxSpecSize < width && (!limitToLandscape || orientation == 2))
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxSpecSize, MeasureSpec.getMode(widthMeasureSpec));
        attachLayoutListener();
        ViewGroup viewgroup = (ViewGroup)getParent();
        // The parent is cast to ViewGroup and must contain top_exposed_view, because
        // adjustTopForHeight dereferences topExposedView.
        topExposedView = viewgroup.findViewById(R.id.top_exposed_view);
        topListener = findTopListener(topExposedView);
        // The padding is applied before super.onMeasure so the child is measured with it, and it
        // is applied again afterwards. Both steps are skipped while the keyboard shows, so the
        // content keeps its current padding.
        if(!keyboardShowing)
            adjustTopForHeight(MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(!keyboardShowing)
            adjustTopForHeight(MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Works only while the header is closed. A measured header sets the padding to its height. A
     * header with no height yet reserves the whole available height minus topPadding, for example
     * 1200 - 100 = 1100.
     */
    private void adjustTopForHeight(int i)
    {
        if(!topOpen && topExposedView.getHeight() > 0)
        {
            updateTopHeight(topExposedView.getHeight());
            setContentTopPadding(topViewHeight);
        } else
        if(!topOpen && topExposedView.getHeight() == 0)
            setContentTopPadding(i - topPadding);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        onOrientationChanged(configuration);
    }

    /**
     * The new orientation is handled 200 ms later through OrientationRunnable, after the new
     * configuration has had time to lay out.
     */
    private void onOrientationChanged(Configuration configuration)
    {
        if(configuration.orientation != orientation)
        {
            Log.i("TopExposingScrollView", "orientation changed!");
            postDelayed(new OrientationRunnable(this), 200L);
            orientation = configuration.orientation;
        }
    }

    /**
     * If the stored observer is no longer alive, the listener is removed from the content view's
     * current observer and the observer is dropped, so it can be attached again. The context must
     * be an Activity; a failed cast is caught and logged. The listener is run once right away so
     * the keyboard state is current before measuring.
     */
    private void attachLayoutListener()
    {
        if(treeObserver != null && !treeObserver.isAlive())
        {
            rootContentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            treeObserver = null;
        }
        if(treeObserver == null)
            try
            {
                rootContentView = ((Activity)getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
                if(rootContentView != null)
                {
                    treeObserver = rootContentView.getViewTreeObserver();
                    if(treeObserver != null)
                    {
                        treeObserver.addOnGlobalLayoutListener(layoutListener);
                        layoutListener.onGlobalLayout();
                    }
                }
            }
            catch(Exception exception)
            {
                Log.i("TopExposingScrollView", "Error setting view tree observer", exception);
            }
        checkKeyboard();
    }

    /**
     * The missing height is the screen height minus the activity content height. For example, a
     * 1920 px screen with 1100 px of content gives 820 > 256, so the keyboard counts as showing.
     * topListener is told only when the state flips, with true for shown.
     */
    final void checkKeyboard()
    {
        boolean flag = true;
        if(rootContentView != null && keyboardThreshold > 0)
        {
            Context context = getContext();
            if(context != null)
            {
                int i = context.getResources().getDisplayMetrics().heightPixels - rootContentView.getHeight();
                boolean flag1 = keyboardShowing;
                if(i > keyboardThreshold)
                {
                    Log.d("TopExposingScrollView", "Keyboard showing");
                    keyboardShowing = true;
                } else
                {
                    keyboardShowing = false;
                }
                if(flag1 != keyboardShowing && topListener != null)
                {
                    ZoomPagerHost zoompagerhost = topListener;
                    if(!keyboardShowing)
                        flag = false;
                    zoompagerhost.onKeyboardVisibilityChanged(flag);
                    return;
                }
            }
        }
    }

    private int getTopPadding()
    {
        return topPadding;
    }

    /**
     * maxTopViewHeight only grows. updateTopVisibility uses it to center a header that has shrunk.
     */
    private void updateTopHeight(int i)
    {
        if(i > maxTopViewHeight)
            maxTopViewHeight = i;
        topViewHeight = i;
    }

    private void setContentTopPadding(int i)
    {
        contentTopPadding = i;
        applyContentPadding();
    }

    /**
     * When pinned, the padding is 0; otherwise it is contentTopPadding. The left, right and bottom
     * padding come from this scroll view, not from the child. setPadding is skipped when the top
     * is unchanged, because setPadding requests a new layout.
     */
    private void applyContentPadding()
    {
        if(contentView == null)
        {
            return;
        } else
        {
            int i = contentTopPadding;
            boolean flag = pinned;
            int j = 0;
            if(!flag)
                j = i;
            if(contentView.getPaddingTop() != j)
                contentView.setPadding(getPaddingLeft(), j, getPaddingRight(), getPaddingBottom());
            return;
        }
    }

    @Override
    public void requestLayout()
    {
        super.requestLayout();
    }

    /**
     * The views and the listener are refreshed first, and the layout listener runs before any
     * scroll change so keyboardShowing is current. While the keyboard shows, layout ends here and
     * the scroll position is left alone.
     */
    @Override
    public void onLayout(boolean flag, int i, int j, int k, int l)
    {
        attachLayoutListener();
        contentView = getChildAt(0);
        if(topExposedView == null)
            topExposedView = ((ViewGroup)getParent()).findViewById(R.id.top_exposed_view);
        topListener = findTopListener(topExposedView);
        super.onLayout(flag, i, j, k, l);
        Log.d("TopExposingScrollView", (new StringBuilder("onLayout changed=")).append(flag).append(" l=").append(i).append(" t=").append(j).append(" r=").append(k).append(" b=").append(l).append(" scrollY=").append(getScrollY()).toString());
        if(layoutListener != null)
        {
            layoutListener.onGlobalLayout();
            if(keyboardShowing)
            {
                Log.d("TopExposingScrollView", "Keyboard is showing so return");
                return;
            }
        }
        // This resolves the sentinel, for example a 720 px wide view giving topOffset 360.
        if(topOffset == -1)
            topOffset = getWidth() / 2;
        Log.d("TopExposingScrollView", (new StringBuilder("onLayout content height=")).append(getChildAt(0).getHeight()).toString());
        adjustScrollForLayout(k - i, l - j);
    }

    /**
     * Handles three cases. A closed header with a height gives falseTop = height - topOffset, for
     * example 800 - 360 = 440; that becomes closedScrollLimit (0 when pinned), and the view
     * scrolls there only until the first touch. A closed header with no height, before any touch,
     * uses the layout height instead. Otherwise only the height and falseTop are refreshed, and
     * the limit and scroll stay as they are.
     */
    final void adjustScrollForLayout(int i, int j)
    {
        if(!topOpen && topExposedView.getHeight() > 0)
        {
            updateTopHeight(topExposedView.getHeight());
            falseTop = topViewHeight - topOffset;
            Log.d("TopExposingScrollView", (new StringBuilder("onLayout first layout topViewHeight=")).append(topViewHeight).append(" falseTop=").append(falseTop).toString());
            if(pinned)
                closedScrollLimit = 0;
            else
                closedScrollLimit = falseTop;
            if(scrollOnLayout)
                scrollTo(getScrollX(), closedScrollLimit);
            Log.d("TopExposingScrollView", (new StringBuilder("onLayout() scrollY=")).append(getScrollY()).toString());
            updateTopVisibility();
            return;
        }
        if(!topOpen && scrollOnLayout)
        {
            Log.d("TopExposingScrollView", (new StringBuilder("setting scroll - height-")).append(j).append(" width=").append(i).append(" topPadding=").append(getPaddingTop()).append(" bottomPadding=").append(getPaddingBottom()).toString());
            Log.d("TopExposingScrollView", (new StringBuilder("setting it to ")).append(j - i / 2).toString());
            // For example, a layout height of 1200, topOffset 360 and topPadding 100 give falseTop
            // 740.
            falseTop = j - topOffset - getTopPadding();
            if(pinned)
            {
                closedScrollLimit = 0;
                return;
            } else
            {
                closedScrollLimit = falseTop;
                scrollTo(getScrollX(), closedScrollLimit);
                return;
            }
        } else
        {
            updateTopHeight(topExposedView.getHeight());
            falseTop = topViewHeight - topOffset;
            Log.d("TopExposingScrollView", "onLayout ");
            return;
        }
    }

    /**
     * If an animation is already running, it is restarted from the current animated y over 600 ms.
     * An upward move during a close is clamped to no higher than falseTop - exposedTopDistance,
     * for example 440 - 50 = 390. An idle start takes 700 ms. postInvalidate makes computeScroll
     * step the animation.
     */
    final void animateScrollTo(int i)
    {
        if(scroller != null)
        {
            if(!scroller.isFinished())
            {
                scroller.abortAnimation();
                int j = getCurrentScrollY();
                if(getScrollDirection() == 1 && scrollState == 1 && j < falseTop - exposedTopDistance)
                {
                    j = falseTop - exposedTopDistance;
                    Log.d("TopExposingScrollView", (new StringBuilder("computeScroll() clamping y value to ")).append(i).toString());
                }
                scroller.startScroll(getScrollX(), j, getScrollX(), i - j, 600);
            } else
            {
                scroller.startScroll(getScrollX(), getScrollY(), getScrollX(), i - getScrollY(), 700);
            }
        } else
        {
            Log.d("TopExposingScrollView", (new StringBuilder("Current Velocity=")).append(overScroller.getCurrVelocity()).append(" =================").toString());
            if(!overScroller.isFinished())
                overScroller.startScroll(getScrollX(), getScrollY(), getScrollX(), i - getScrollY(), 300);
            else
                overScroller.startScroll(getScrollX(), getScrollY(), getScrollX(), i - getScrollY(), 700);
        }
        postInvalidate();
    }

    private void abortScroll()
    {
        if(scroller != null)
            scroller.abortAnimation();
        else
        if(overScroller != null)
            overScroller.abortAnimation();
    }

    private int getCurrentScrollY()
    {
        if(scroller != null)
            return scroller.getCurrY();
        if(overScroller != null)
            return overScroller.getCurrY();
        else
            return 0;
    }

    private boolean advanceScrollAnimation()
    {
        if(scroller != null)
            return scroller.computeScrollOffset();
        if(overScroller != null)
            return overScroller.computeScrollOffset();
        else
            return false;
    }

    /**
     * Called on touch down so a running animation stops before the finger takes over.
     */
    private void finishScroll()
    {
        if(scroller != null)
            scroller.forceFinished(true);
        else
        if(overScroller != null)
            overScroller.abortAnimation();
    }

    // 1 = towards the top (opening), 2 = towards the content (closing), 0 = none
    private int getScrollDirection()
    {
        // While an animation runs, the direction comes from its start and final y. Otherwise it
        // falls back to the per-frame value that computeScroll keeps.
        if(scroller != null && !scroller.isFinished())
        {
            if(scroller.getStartY() > scroller.getFinalY())
                return 1;
            else
                return 2;
        }
        if(overScroller != null && !overScroller.isFinished())
        {
            if(overScroller.getStartY() > overScroller.getFinalY())
                return 1;
            else
                return 2;
        } else
        {
            return scrollDirection;
        }
    }

    @Override
    public void scrollTo(int i, int j)
    {
        Log.d("TopExposingScrollView", (new StringBuilder("x=")).append(i).append(" y=").append(j).toString());
        super.scrollTo(i, j);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionevent)
    {
        // While the header is open, touches inside it in content coordinates are left to the
        // header. For example, with topViewHeight 800 and scroll 0, a touch at y 500 is not
        // intercepted.
        if(topOpen && motionevent.getY() + (float)getScrollY() <= (float)topViewHeight)
        {
            Log.d("TopExposingScrollView", "onInterceptTouchEvent() returning false");
            return false;
        }
        // Action 0 is ACTION_DOWN. Its position is kept for the tap test in onTouchEvent.
        if((motionevent.getAction() & 0xff) == 0)
        {
            downX = motionevent.getX();
            downY = motionevent.getY();
        }
        Log.d("TopExposingScrollView", "onInterceptTouchEvent()");
        beingDragged = super.onInterceptTouchEvent(motionevent);
        return beingDragged;
    }

    @Override
    public void computeScroll()
    {
        // During a drag, or when no animation of this class is running, the base class handles
        // scrolling and flings. scrollState is reset to idle.
        if(beingDragged || scrollState == 0)
        {
            scrollState = 0;
            super.computeScroll();
        } else
        if(advanceScrollAnimation())
        {
            int j = getScrollX();
            int l = getScrollY();
            int i = getScrollX();
            int k = getCurrentScrollY();
            // This is the same clamp as in animateScrollTo. It keeps a closing animation from
            // moving further up than exposedTopDistance above falseTop.
            if(getScrollDirection() == 1 && scrollState == 1 && k < falseTop - exposedTopDistance)
            {
                k = falseTop - exposedTopDistance;
                Log.d("TopExposingScrollView", (new StringBuilder("computeScroll() clamping y value to ")).append(k).toString());
            }
            if(j != i || l != k)
            {
                scrollBy(i - j, k - l);
                onScrollChanged(getScrollX(), getScrollY(), j, l);
            }
            if(!awakenScrollBars())
                postInvalidate();
        } else
        {
            abortScroll();
            scrollState = 0;
        }
        // A direction is recorded only when the scroll moved more than touchSlop since the last
        // frame. For example, with a slop of 16, a move from 500 to 480 gives 1, and a move from
        // 500 to 490 gives 0.
        if(lastScrollY > getScrollY() && Math.abs(lastScrollY - getScrollY()) > touchSlop)
            scrollDirection = 1;
        else
        if(lastScrollY < getScrollY() && Math.abs(lastScrollY - getScrollY()) > touchSlop)
            scrollDirection = 2;
        else
            scrollDirection = 0;
        lastScrollY = getScrollY();
        // The top counts as open only at scroll 0, after the first touch, and when not pinned.
        if(getScrollY() == 0 && !scrollOnLayout && !pinned)
            topOpen = true;
        else
            topOpen = false;
        // While forceOpen is set, the scroll is held at closedScrollLimit or below it, and any
        // animation is stopped.
        if(forceOpen && getScrollY() < closedScrollLimit)
        {
            scrollTo(getScrollX(), closedScrollLimit);
            abortScroll();
        } else
        if(!topOpen && scrollState == 0 && !beingDragged && getScrollDirection() == 1 && lastScrollY != 0 && lastScrollY < closedScrollLimit - snapDistance)
        {
            Log.d("TopExposingScrollView", "Scroll it back!===================");
            closeTop();
        }
        updateTopVisibility();
    }

    /**
     * When pinned, the full header height is reported. Otherwise the work is done only with a
     * measured header, a listener and no keyboard. At or below the closed limit, the header moves
     * up by two thirds of the extra scroll: for example, limit 440, y 500 and equal heights give
     * an offset of -40. Above the limit, the header is reset and the visible amount, height - y,
     * is reported.
     */
    private void updateTopVisibility()
    {
        if(pinned && topListener != null)
            topListener.scrollToPosition(topViewHeight);
        else
        if(topExposedView.getHeight() > 0 && topListener != null && !keyboardShowing)
        {
            int i = getScrollY();
            if(topViewHeight == 0)
                return;
            if(i >= closedScrollLimit)
            {
                int k = (closedScrollLimit - i) * 2 / 3 + (maxTopViewHeight - topViewHeight) / 2;
                int l = topExposedView.getTop();
                if(k != l)
                    topExposedView.offsetTopAndBottom(k - l);
                topListener.scrollToPosition(topViewHeight - closedScrollLimit);
            } else
            {
                int j = topExposedView.getTop();
                if(j != 0)
                    topExposedView.offsetTopAndBottom(-j + (maxTopViewHeight - topViewHeight) / 2);
                topListener.scrollToPosition(topViewHeight - i);
            }
            // TopVisibilityRunnable is posted once when the visible header amount enters the range
            // -50 to 150, for example header 800 at y 700 gives 100. It can fire again only after
            // the amount leaves that range.
            int j1 = topViewHeight - i;
            if(j1 >= -50 && j1 <= 150)
            {
                if(!topVisibleNotified)
                {
                    topVisibleNotified = true;
                    post(new TopVisibilityRunnable(this));
                }
            } else
            {
                topVisibleNotified = false;
                return;
            }
        }
    }

    /**
     * This is the header height minus the caption height. topListener must not be null here.
     */
    private int getTopGap()
    {
        return topViewHeight - topListener.getCaptionHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        boolean flag = true;
        boolean flag1 = false;
        boolean flag2 = false;
        int i = motionevent.getAction();
        boolean flag3;
        switch(i & 0xff)
        {
        // On touch down inside an open header the event is not handled. Otherwise the down
        // position is stored and running animations stop before falling through.
        case 0:
            if(topOpen && motionevent.getY() + (float)getScrollY() <= (float)topViewHeight)
                return flag2;
            downX = motionevent.getX();
            downY = motionevent.getY();
            finishScroll();
            // fall through
        default:
            // The first touch ends layout-driven scrolling to the closed limit. Touches above the
            // caption in an open header bypass the scroll handling.
            scrollOnLayout = false;
            flag3 = topOpen && motionevent.getY() + (float)getScrollY() <= (float)getTopGap();
            break;

        // Up and cancel always reach the base class so a drag can end properly.
        case 1:
        case 3:
            flag3 = false;
            break;
        }
        if(!flag3)
        {
            flag2 = super.onTouchEvent(motionevent);
            beingDragged = flag2;
        } else
        {
            flag2 = false;
        }
        switch(i & 0xff)
        {
        case 1:
        case 3:
            // On release, a tap means moving less than half the slop on both axes, for example
            // under 8 px with a slop of 16. A tap on a closed header opens it, and a tap below an
            // open header closes it. A drag settles through moveToClosestPosition.
            if(flag2 && getChildCount() > 0)
            {
                Log.d("TopExposingScrollView", (new StringBuilder("beingDragged=")).append(beingDragged).append(" result=").append(flag2).append(" topOpen=").append(topOpen).toString());
                beingDragged = false;
                flag = flag1;
                if(Math.abs(downY - motionevent.getY()) < (float)(touchSlop / 2))
                {
                    flag = flag1;
                    if(Math.abs(downX - motionevent.getX()) < (float)(touchSlop / 2))
                        flag = true;
                }
                if(!topOpen && motionevent.getY() + (float)getScrollY() <= (float)topViewHeight && flag)
                {
                    Log.d("TopExposingScrollView", (new StringBuilder("lastDown y=")).append(downY).append(" y=").append(motionevent.getY()).toString());
                    openTop();
                } else
                if(topOpen && motionevent.getY() >= (float)topViewHeight && flag)
                    closeTop();
                else
                if(!flag)
                    moveToClosestPosition();
            }
            return flag2;

        default:
            return flag2;
        }
    }

    public final void openTop()
    {
        Log.d("TopExposingScrollView", "openTop()");
        // scrollState 2 turns off the closing clamp in computeScroll and animateScrollTo. The
        // listener is not told while forceOpen is set.
        scrollState = 2;
        animateScrollTo(0);
        topOpen = true;
        if(openCloseListener != null && !forceOpen)
            openCloseListener.onTopOpenChanged(true);
    }

    public final void closeTop()
    {
        Log.d("TopExposingScrollView", "closeTop()");
        // scrollState 1 turns on the clamp, so the content settles at closedScrollLimit.
        scrollState = 1;
        animateScrollTo(closedScrollLimit);
        topOpen = false;
        if(openCloseListener != null && !forceOpen)
            openCloseListener.onTopOpenChanged(false);
    }

    /**
     * The checks run in order. Moving down between open and closed closes the header. Moving up
     * near the top, or moving up anywhere below the limit, opens it. With no direction, the nearer
     * end wins: with limit 440, y 300 is 140 from closed and closes, while y 100 opens. Below the
     * limit nothing animates.
     */
    private void moveToClosestPosition()
    {
        int i = getScrollY();
        Log.d("TopExposingScrollView", (new StringBuilder("moveToClosestPosition() mState=")).append(scrollState).append(" mTopOpen=").append(topOpen).append(" mLastY=").append(lastScrollY).append(" y=").append(i).append(" direction=").append(getScrollDirection()).toString());
        if(i < closedScrollLimit && i != 0 && getScrollDirection() == 2)
        {
            closeTop();
        } else
        if(i < openThreshold && getScrollDirection() == 1 || i < closedScrollLimit && getScrollDirection() == 1)
        {
            openTop();
        } else
        if(i < closedScrollLimit)
        {
            int j = closedScrollLimit - i;
            if(j < i)
                closeTop();
            else
                openTop();
        }
        topOpen = false;
    }

    public final boolean isTopOpen()
    {
        return topOpen;
    }

    public final void setOpenCloseListener(OpenCloseListener listener)
    {
        openCloseListener = listener;
    }

    /**
     * Acts only on a change. Pinning zeroes the padding and the closed limit and sets forceOpen.
     * Unpinning restores the limit to falseTop. The layout request comes before PinnedRunnable is
     * posted.
     */
    public final void setPinned(boolean flag)
    {
        if(flag != pinned)
        {
            pinned = flag;
            applyContentPadding();
            if(pinned)
            {
                forceOpen = true;
                closedScrollLimit = 0;
            } else
            {
                forceOpen = false;
                closedScrollLimit = falseTop;
            }
            requestLayout();
            post(new PinnedRunnable(this));
        }
    }

    private int topPadding;
    private ViewTreeObserver treeObserver;
    /**
     * Registered on the activity content view by attachLayoutListener, and also run directly from
     * onLayout.
     */
    private android.view.ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutWatcher(this);
    private int handleDragHeight;
    private boolean keyboardShowing;
    View contentView = null;
    /**
     * The scroll y of the closed state: falseTop normally, and 0 when pinned.
     */
    public int closedScrollLimit;
    boolean topOpen;
    private Scroller scroller;
    OpenCloseListener openCloseListener;
    private OverScroller overScroller;
    int topOffset;
    private int openThreshold;
    int lastScrollY;
    private int snapDistance;
    /**
     * 0 means no animation of this class is running, 1 means closing and 2 means opening.
     */
    private int scrollState;
    private int scrollDirection;
    private float downY;
    private float downX;
    private int savedIndex = -1;
    /**
     * The header height minus topOffset, or a value derived from the layout height before the
     * header has been measured.
     */
    int falseTop;
    private int touchSlop;
    /**
     * True until the first touch. Until then, layout keeps scrolling to the closed limit.
     */
    private boolean scrollOnLayout = true;
    private boolean beingDragged;
    private int orientation = -1;
    private int exposedTopDistance;
    private boolean topVisibleNotified;
    private int maxSpecSize;
    private boolean limitToLandscape;
    private View rootContentView;

    public boolean pinned;
    public boolean forceOpen;
    public int keyboardThreshold;

    /**
     * The last measured header height, used for hit tests and as the content padding.
     */
    int topViewHeight;
    int maxTopViewHeight;
    public int contentTopPadding = 0;
    ZoomPagerHost topListener;
    View topExposedView = null;
}
