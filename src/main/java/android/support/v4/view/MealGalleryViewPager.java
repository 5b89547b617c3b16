/*
 * Scales and moves a pager's page images as a drag position is reported, and fades in a black
 * shade behind them. Callers report the drag through scrollToPosition or updateTransform. Those
 * methods turn the drag into a position from 50 to 100 and rebuild two shared matrices only when
 * that position changes. They also set the shade alpha and push matrices, scroll and pivot into
 * the first ZoomableImageView under each child. Layout pushes the stored values again unless the
 * keyboard is showing, and an orientation change resets all drag state. The pager ignores touches
 * while the current page's image reports it is zoomed in.
 */
package android.support.v4.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.food.R;
import com.evernote.ui.widget.ZoomPagerHost;
import com.evernote.ui.widget.ZoomableImageView;
import com.evernote.ui.widget.ZoomableTag;

public class MealGalleryViewPager extends ViewPager implements ZoomPagerHost {

    /**
     * Holds the listener given to setOnPageChangeListener; the base class keeps the s instance
     * registered in the constructor instead.
     */
    ViewPager.OnPageChangeListener pageListener;

    int lastDragPosition;

    int scrollOffset;
    int currentPage;
    private boolean keyboardVisible;
    private int lastScrollPosition;
    private View shadeView;
    private View captionView;
    private Matrix imageMatrix = new Matrix();
    private Matrix cropMatrix = new Matrix();
    private ColorDrawable shadeDrawable;
    /**
     * -1 never equals a real orientation value, so the first measure pass always runs the reset
     * branch.
     */
    private int lastOrientation = -1;
    private int captionDragHeight;
    private boolean touchLocked;
    private int loadingImageWidth;

    private int loadingImageHeight;

    public MealGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        captionDragHeight = context.getResources().getDimensionPixelSize(R.dimen.caption_drag_height);

        loadingImageWidth = context.getResources().getDimensionPixelSize(R.dimen.loading_image_width);
        loadingImageHeight = context.getResources().getDimensionPixelSize(R.dimen.loading_image_height);

        // Registers an s instance with the base pager directly, because the overridden
        // setOnPageChangeListener below only stores into pageListener.
        s zoomListener = new s(this);
        super.setOnPageChangeListener(zoomListener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // While the keyboard is showing, layout leaves the images alone; otherwise the last page
        // and offset are pushed again with the matrices, so rebuilt children pick them up.
        if (!keyboardVisible) {
            applyToChildren(currentPage, true, scrollOffset + getWidth() / 2);
        }
    }
    public final void setShadeView(View shadeView) {
        this.shadeView = shadeView;
        // The shade starts fully transparent; updateTransform raises its alpha as the drag
        // position grows past 60.
        shadeDrawable = new ColorDrawable(Color.BLACK);
        this.shadeView.setBackgroundDrawable(shadeDrawable);
        shadeDrawable.setAlpha(0);
    }
    public final void setCaptionView(View v) {
        captionView = v;
    }
    @Override
    public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }
    @Override
    public final int getCaptionHeight() {
        // Zero when no caption view is set, so the layout math then treats the caption as absent.
        return captionView == null ? 0 : captionView.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Context context = getContext();
        Configuration configuration = context.getResources().getConfiguration();

        // On the first measure and after each rotation, drag state and page are zeroed and a t
        // instance is posted to run after this pass.
        if (configuration.orientation != lastOrientation) {
            lastScrollPosition = 0;
            scrollOffset = 0;
            lastDragPosition = 0;
            currentPage = 0;
            lastOrientation = configuration.orientation;
            keyboardVisible = false;

            post(new t(this));
        }
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // When the given height is smaller than the width, the width spec is passed for both
        // dimensions.
        if (heightSize < widthSize) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    @Override
    public final void scrollToPosition(int dragTop) {
        // Always passes 0 as the page value.
        updateTransform(dragTop, 0);
    }
    public final void updateTransform(int dragTop, int page) {
        // Returns before the first layout while the height is still 0, since the drag is divided
        // by it.
        if (getHeight() == 0) return;

        // -1 reuses the last reported drag position instead of storing a new one.
        if (dragTop == -1) {
            dragTop = lastDragPosition;
        } else {
            lastDragPosition = dragTop;
        }

        int containerWidth = getWidth();
        // The drag becomes a percentage of the height plus 2, clamped to 50–100: with height 1000,
        // dragTop 700 gives 72, and any dragTop up to 480 gives 50.
        int scrollPosition = 100 * dragTop / getHeight() + 2;
        if (scrollPosition > 100) scrollPosition = 100;
        if (scrollPosition < 50) scrollPosition = 50;

        // Scale runs from 1.2 at position 50 down to 1.0 at 100; at 72 it is 1.112, and with width
        // 600 offsetX is (int) 67.2 / 3 = 22.
        float scaleFactor = 1.0f + (100 - scrollPosition) / 250.0f;
        int offsetX = (int) (getWidth() * (scaleFactor - 1.0f)) / 3;
        // offsetY combines the shrink of a width-sized square, (width*pos/100 - width)/2, with
        // half the extra size from scaling and the spare gap scaled twice by position.
        int topGap = (getTopGap() * scrollPosition) / 100;
        int offsetY = ((containerWidth * scrollPosition) / 100 - containerWidth) / 2;
        offsetY += (int) (containerWidth * (scaleFactor - 1.0f) / 2.0f);
        offsetY += topGap * scrollPosition / 100;
        int totalHeight = containerWidth + getCaptionHeight();
        // When a square image plus caption is shorter than the view, offsetY is pulled up by half
        // the spare height, scaled by position.
        if (totalHeight < getHeight())
            offsetY -= (getHeight() - totalHeight) * scrollPosition / 2 / 100;
        // The placeholder's y offset scales by position twice: a center offset of 400 at position
        // 50 becomes 400*50/100*50/100 = 100, while x just centers a loading image of fixed width.
        int offsetLoadingY = (getCenterOffset() * scrollPosition) / 100 * scrollPosition / 100;
        int offsetLoadingX = (getWidth() - loadingImageWidth) / 2;

        boolean positionChanged = false;
        // Matrices are rebuilt only when the clamped position changes; positionChanged then tells
        // applyToChildren to push them, otherwise only scroll and pivot are reapplied.
        if (lastScrollPosition != scrollPosition) {
            imageMatrix.reset();
            imageMatrix.postTranslate(offsetX, offsetY);
            imageMatrix.postScale(scaleFactor, scaleFactor, getWidth(), getWidth());
            cropMatrix.reset();
            cropMatrix.postTranslate(offsetLoadingX, offsetLoadingY);

            lastScrollPosition = scrollPosition;
            // scrollOffset keeps offsetY from the last rebuild; the image pivot y is this plus
            // half the width, which onLayout also uses.
            scrollOffset = offsetY;

            positionChanged = true;
        }
        currentPage = page;

        if (!keyboardVisible && shadeView != null) {
            // Alpha rises linearly from 0 at position 60 to 255 at 100: at 72 it is
            // (12*100*255/40)/100 = 76.
            if (scrollPosition > 60) {
                shadeDrawable.setAlpha(((scrollPosition - 60) * 100 * 255 / 40) / 100);
            } else {
                shadeDrawable.setAlpha(0);
            }
        }

        applyToChildren(page, positionChanged, scrollOffset + getWidth() / 2);
        applyToChildren(page, positionChanged, scrollOffset + getWidth() / 2);
        updateCaptionVisibility();
    }

    @Override
    public final void onKeyboardVisibilityChanged(boolean visible) {
        setKeyboardVisible(visible);
    }
    /**
     * Repeated calls with the same value do nothing; showing the keyboard updates the caption at
     * once, while hiding it posts a u instance to run later.
     */
    private void setKeyboardVisible(boolean visible) {
        Log.i("MealGalleryViewPager", "keyboardVisible" + visible);
        if (visible == keyboardVisible) return;
        keyboardVisible = visible;
        if (visible) {
            updateCaptionVisibility();
        } else {
            post(new u(this));
        }
    }

    private void updateCaptionVisibility() {
        if (captionView != null) {
            // The caption hides only when the keyboard is shown and the caption lacks focus, so a
            // caption being edited stays visible.
            captionView.setVisibility(keyboardVisible && !captionView.hasFocus() ? View.INVISIBLE:View.VISIBLE);
        }
    }

    private int getTopGap() {
        int captionHeight = getCaptionHeight();
        int containerHeight = getHeight();
        int containerWidth = getWidth();
        // Height left after the caption and a square of the view's width, floored at 0: height
        // 1000, width 600 and caption 150 give 250.
        return (containerHeight - captionHeight - containerWidth) > 0 ? (containerHeight - captionHeight - containerWidth) : 0;
    }
    private int getCenterOffset() {
        int captionHeight = getCaptionHeight();
        int containerHeight = getHeight();
        // Offset that centers the loading image in the space above the caption, floored at 0:
        // height 1000, caption 150 and loading height 100 give 425 - 50 = 375.
        return ((containerHeight - captionHeight) / 2 - loadingImageHeight / 2) > 0 ? (containerHeight - captionHeight) / 2 - loadingImageHeight / 2 : 0;
    }
    /**
     * For each direct child, the first ZoomableImageView found depth-first gets the shared
     * matrices when positionChanged is true, then the scroll value and a pivot at the horizontal
     * center and the given y; children without one are skipped.
     */
    final void applyToChildren(int scroll, boolean positionChanged, int pivot) {

        int children = getChildCount();
        for (int i = 0; i < children; i++) {
            View v = getChildAt(i);
            if (v == null) continue;
            ZoomableImageView image = findZoomableImage(v);
            if (image != null) {
                if (positionChanged) {
                    image.setDisplayMatrix(imageMatrix);
                    image.setPlaceholderMatrix(cropMatrix);
                }
                image.scrollTo(0, scroll);
                image.setPivot(getWidth() / 2, pivot);
                image.invalidate();
            }
        }
    }
    /**
     * Returns the view itself if it matches, else the first match depth-first in child order, or
     * null.
     */
    private ZoomableImageView findZoomableImage(View cursor) {
        if (cursor == null) return null;
        if (cursor instanceof ZoomableImageView) {
            return (ZoomableImageView) cursor;
        }
        if (cursor instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) cursor;
            int children = container.getChildCount();
            for (int i = 0; i < children; i++) {
                View child = container.getChildAt(i);
                ZoomableImageView found = findZoomableImage(child);
                if (found != null)
                    return found;
            }
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        // While the current page's image is zoomed in, the pager handles no touches; exceptions
        // from the base handler are dropped and the event is reported as unhandled.
        if (!isCaptionLocked()) {
            try {
                result = super.onTouchEvent(ev);
            }
            catch (Exception e) {
            }
        }
        return result;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean result = false;
        // Multi-pointer events are never intercepted, so two-finger gestures stay with the
        // children; nor is anything intercepted while the current image is zoomed in.
        if (ev.getPointerCount() <= 1 && !isCaptionLocked()) {
            try {
                result = super.onInterceptTouchEvent(ev);
            }
            catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Finds the child for the current item and reports whether its tag's image is zoomed in,
     * storing the answer in touchLocked on every call; any tag found must be a ZoomableTag or
     * null, or the cast throws.
     */
    private boolean isCaptionLocked() {
        View captionView = findCaptionView();
        if (captionView == null) return false;
        ZoomableTag tag = (ZoomableTag) captionView.getTag();
        if (tag != null && tag.image != null && tag.image.isZoomedIn()) {
            touchLocked = true;
        } else {
            touchLocked = false;
        }
        return touchLocked;
    }
    private View findCaptionView() {
        return findViewByTag(getCurrentItem());
    }
    /**
     * Returns the first current child whose tag position equals position, or null when no child
     * carries that position.
     */
    private View findViewByTag(int position) {
        int children = getChildCount();
        for (int i = 0; i < children; i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            ZoomableTag tag = (ZoomableTag) child.getTag();
            if (tag != null && tag.position == position) {
                return child;
            }
        }
        return null;
    }
}
