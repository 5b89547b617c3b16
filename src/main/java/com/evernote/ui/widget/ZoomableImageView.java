package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Draws a bitmap through displayMatrix, which holds baseMatrix (fit to the view) followed by
 * userMatrix (zoom and pan). While no bitmap is set, the placeholder is drawn with its own
 * placeholderMatrix.
 */
public class ZoomableImageView extends View {

    private GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;
    AnimationTask animator;

    private Bitmap bitmap;
    private Paint paint;
    private float maxScale;

    private float pivotX;
    private float pivotY;
    private float matrixValues[];

    private Matrix baseMatrix = new Matrix();
    private Matrix userMatrix = new Matrix();
    private Matrix combinedMatrix = new Matrix();
    private Matrix displayMatrix = new Matrix();
    private Matrix placeholderMatrix = new Matrix();
    private Rect placeholderBounds = new Rect();

    /**
     * These stay -1 until the first onLayout(). getMaxScale() and getMinScale() divide by them, so
     * their results only mean something after layout.
     */
    private int viewWidth  = -1;
    private int viewHeight = -1;

    private Runnable pendingLayoutAction = null; // if not null, action gets run in next onLayout()
    private Runnable invalidateAction = null;
    Runnable flingAction = null;

    private double lastDrawTime = 0d;
    /**
     * -1 means no tint box is drawn. An opaque white tint (ARGB -1) therefore draws nothing.
     */
    private int placeholderTint = -1;

    private boolean preserveZoom;

    private int hardwareLayerType = View.LAYER_TYPE_HARDWARE;

    // placeholder preview image, drawn while no bitmap is set.
    // Note that clearing the bitmap via setImage(null) leaves the placeholder displayed.
    private Bitmap placeholder;

    public ZoomableImageView(Context context) {
        super(context);
        initView(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        matrixValues = new float[9];

        invalidateAction = new InvalidateRunnable(this);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        gestureDetector = new GestureDetector(context, new GestureListener(this));

        // setLayerType() exists from API 11 on; older versions draw without a layer.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(hardwareLayerType, paint);
        }
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth  = right - left;
        viewHeight = bottom - top;

        // The field is cleared before the action runs, so the action can queue a new pending
        // action (applyImage while the width is still 0) without that action being wiped.
        if (pendingLayoutAction != null) {
            Runnable runnable = pendingLayoutAction;
            pendingLayoutAction = null;
            runnable.run();
        }

        if (bitmap != null) {

            // The fit is redone on every layout because the size may have changed. displayMatrix
            // is only rebuilt when nothing has been set yet; otherwise the old display stays until
            // the next zoom or centering.
            computeFitMatrix(bitmap, baseMatrix);

            if (displayMatrix.isIdentity()) {
                setDisplayMatrix(getCombinedMatrix());
            }
        }
    }

    private static void mapPointsInPlace(Matrix matrix, float[] points) {
        matrix.mapPoints(points);
    }

    /**
     * Sets the matrix used to draw the bitmap; an identity matrix is treated as none.
     */
    public final void setDisplayMatrix(Matrix display) {
        // Matrix.set(null) resets to identity, so null and identity end the same. isIdentity() on
        // displayMatrix then means that nothing has been set.
        if (display != null && display.isIdentity()) {
            display = null;
        }
        displayMatrix.set(display);
        invalidate();
    }

    public final void setPlaceholderMatrix(Matrix display) {
        if (display != null && display.isIdentity()) {
            display = null;
        }
        placeholderMatrix.set(display);
        invalidate();
    }

    public final void setPlaceholder(Bitmap pl) {
        placeholder = pl;
    }

    public final void setPlaceholderTint(int tint) {
        placeholderTint = tint;
    }

    public final void setImage(Bitmap image, boolean preserveZoom) {
        applyImage(image, preserveZoom);
    }

    /**
     * Before the first layout the view has no width. The call is stored and replayed in
     * onLayout(), and only the last such call before layout is kept.
     */
    public final void applyImage(Bitmap image, boolean preserveZoom) {

        // if width is not set, onLayout() has not yet been called;
        // the image is then re-applied in the next onLayout().
        final int width  = getWidth();

        // A height over 1800 px moves the view to a software layer. Nothing here switches it back,
        // so later images keep drawing in software.
        if (Build.VERSION.SDK_INT >= 11) {
            // switch to software rendering for large bitmaps
            if (image != null && image.getHeight() > 1800) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        if (width <= 0) {
            pendingLayoutAction = new PendingImageTask(this, image, preserveZoom);
        } else {
            this.preserveZoom = preserveZoom;

            if (image != null) {
                computeFitMatrix(image, baseMatrix);
                // computeFitMatrix() uses its argument, not the field, so the fit can be computed
                // before the bitmap is assigned.
                bitmap = image;
            } else {
                baseMatrix.reset();
                bitmap = image;
            }
            setDisplayMatrix(getCombinedMatrix());
            centerImage();
            // This must run before setZoom(), because zoomAt() clamps to maxScale.
            maxScale = getMaxScale();
            setZoom(getMinScale());
        }
    }

    /**
     * Centers the image in the view, limiting the scroll direction so that
     * we won't scroll past the edge of the image.
     */
    protected final void centerImage() {
        if (bitmap == null) {
            return;
        }

        Matrix m = getCombinedMatrix();

        float topLeft[] = { 0.0f, 0.0f };
        float bottomRight[] = { bitmap.getWidth(), bitmap.getHeight() };

        mapPointsInPlace(m, topLeft);
        mapPointsInPlace(m, bottomRight);

        float height = bottomRight[1] - topLeft[1];
        float width = bottomRight[0] - topLeft[0];

        float deltaY = 0, deltaX = 0;

        // When a pivot is set, an image shorter than the view is centered vertically on pivotY.
        // Horizontal centering always uses the view's middle.
        if (pivotX > 0 || pivotY > 0) {
            // use pivot as our centering point
            final int h = getHeight();
            // Rule for each axis: an image smaller than the view is centered. A larger one has any
            // edge that leaves a gap pulled back to the view edge. Example: h=1000, mapped height
            // 600, top 50 gives deltaY = 200 - 50 = 150. If instead top=100 and bottom=1300,
            // deltaY = -100.
            if (height < h) {
                deltaY = pivotY - height / 2 - topLeft[1];
            } else if (topLeft[1] > 0) {
                deltaY = -topLeft[1];
            } else if (bottomRight[1] < h) {
                deltaY = getHeight() - bottomRight[1];
            }
        } else {
            final int h = getHeight();
            if (height < h) {
                deltaY = (h - height)/2 - topLeft[1];
            } else if (topLeft[1] > 0) {
                deltaY = -topLeft[1];
            } else if (bottomRight[1] < h) {
                deltaY = getHeight() - bottomRight[1];
            }
        }

        final int w = getWidth();
        if (width < w) {
            deltaX = (w - width)/2 - topLeft[0];
        } else if (topLeft[0] > 0) {
            deltaX = -topLeft[0];
        } else if (bottomRight[0] < w) {
            deltaX = getWidth() - bottomRight[0];
        }

        // translateBy() only changes userMatrix. The result reaches drawing only through
        // setDisplayMatrix().
        translateBy(deltaX, deltaY);
        setDisplayMatrix(getCombinedMatrix());
    }

    /**
     * Return the scaling factor in the given matrix
     */
    private float extractScale(Matrix m) {
        // Only MSCALE_X is read. userMatrix only ever gets equal-factor postScale and
        // postTranslate calls, so X and Y scale stay equal.
        m.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private float getScaleOrDefault(Matrix m) {
        return bitmap != null ? extractScale(m) : 1f;
    }

    /**
     * Returns the current scale of the bitmap.  If the bitmap is null, returns 1.0.
     *
     * @return The current scale value
     */
    public final float getScale() {
        // This is the user scale only; the fit scale in baseMatrix is left out.
        return getScaleOrDefault(userMatrix);
    }

    //
    // scaling to fit screen
    //

    private void computeFitMatrix(Bitmap theBitmap, Matrix matrix) {
        float dw = getWidth();
        float dh = getHeight();

        matrix.reset();

        // The bitmap is never upscaled, and the smaller ratio makes the whole bitmap fit. Example:
        // a 2160x1000 bitmap in a 1080x1920 view gives min(0.5, 1) = 0.5, dx = 0, dy = (1920 -
        // 500) / 2 = 710.
        float scale = Math.min(dw / theBitmap.getWidth(), 1.0f);
        float scale2 = Math.min(dh / theBitmap.getHeight(), 1.0f);
        scale = scale > scale2 ? scale2 : scale;

        matrix.setScale(scale, scale);
        float dx = (dw - scale * theBitmap.getWidth()) / 2;
        float dy = (dh - scale * theBitmap.getHeight()) / 2;
        matrix.postTranslate(dx, dy);
    }

    private Matrix getCombinedMatrix() {
        combinedMatrix.set(baseMatrix);
        combinedMatrix.postConcat(userMatrix);
        return combinedMatrix;
    }


    /**
     * Get the max zoom level: sixteen times the larger ratio of bitmap size
     * to view size, or 4 if that comes out below 1.
     *
     * @return The max zoom of the bitmap, assuming it has been set
     */
    protected final float getMaxScale() {
        if (bitmap == null) {
            return 1.0f;
        }

        // Example: a 4000x3000 bitmap in a 1000x2000 view gives max(4, 1.5) * 16 = 64. The result
        // falls below 1 only when both bitmap sides are under 1/16 of the view's.
        float max = Math.max((float) bitmap.getWidth() / viewWidth, (float) bitmap.getHeight() / viewHeight) * 16;
        if (max < 1.0) max = 4.0f;
        return max;
    }

    /**
     * Returns the scale at which the image fits inside the view,
     * but never less than 1.
     *
     * @return The scale required to fit the view
     */
    public final float getMinScale() {
        // Example: a 500x250 bitmap in a 1000x1000 view gives min(2, 4) = 2. A bitmap larger than
        // the view gives 1.
        return bitmap != null ? Math.max(Math.min((float) viewWidth / bitmap.getWidth(),
                (float) viewHeight / bitmap.getHeight()), 1)
                                   : 1;
    }

    /**
     * Set the scale for the bitmap. If the new scale is more than the max
     * scale supported, the max scale will be used. If this updates the
     * scale, the image is re-centered.
     *
     * @param newScale the new scale value for the bitmap
     * @param x        the horizontal focus point during the scale
     * @param y        the vertical focus point during the scale
     * @see #centerImage()
     */
    protected final void zoomAt(float newScale, float x, float y) {
        // Only the upper bound is enforced here.
        if (newScale > maxScale) {
            newScale = maxScale;
        }

        float oldScale = getScale();

        if (oldScale != newScale) {
            // postScale around (x, y) keeps that screen point fixed while the scale changes by the
            // ratio. Example: going from 2 to 3 applies a factor of 1.5.
            float deltaScale = newScale / oldScale;
            userMatrix.postScale(deltaScale, deltaScale, x, y);
            this.setDisplayMatrix(getCombinedMatrix());

            centerImage();
        }
    }

    /**
     * Run a timed animation to zoom towards the given zoom level, focused on
     * the x,y point
     *
     * @param targetZoom The zoom level to zoom towards
     * @param x          The horizontal focus point for the zoom
     * @param y          The vertical focus point for the zoom
     */
    protected final void animateZoom(float targetZoom,
                                          float x, float y) {

        // The change is split into 200 parts. Example: going from 1 to 3 gives (3 - 1) / 200 =
        // 0.01.
        float deltaZoom = (targetZoom - getScale()) / 200;
        float zoom = getScale();
        long startTime = System.currentTimeMillis();

        post(new ZoomAnimation(this, 200, startTime, zoom, deltaZoom, x, y));
    }

    /**
     * Change the zoom level on the image, focused on the pivot if one is set,
     * otherwise on the center of the view.
     *
     * @param scale The new scale value for the image
     */
    public final void setZoom(float scale) {
        if (pivotX > 0 || pivotY > 0) {
            zoomAt(scale, pivotX, pivotY);
        } else {
            zoomAt(scale,
                   getWidth() / 2.0f,
                   getHeight() / 2.0f);
        }
    }


    /**
     * Sets the point used as the zoom focus and as the vertical center
     * for images shorter than the view.
     * @param x the pivot x value
     * @param y the pivot y value
     */
    public final void setPivot(float x, float y) {
        this.pivotX = x;
        this.pivotY = y;
    }
    /**
     * Translate the image by the given offset.  No checking for an acceptable
     * translation is performed.
     *
     * @param x The horizontal offset to translate by
     * @param y The vertical offset to translate by
     */
    protected final void translateBy(float x, float y) {
        userMatrix.postTranslate(x, y);
    }


    /**
     * Start an animation to fling the image using the given velocity
     *
     * @param velocityX The initial horizontal velocity of the fling
     * @param velocityY The initial vertical velocity of the fling
     */
    protected final void startFling(float velocityX, float velocityY) {
        long startTime = System.currentTimeMillis();
        flingAction = new FlingAnimation(this, 300, startTime, velocityX, velocityY);
        post(flingAction);
    }

    // cubic ease-out curve; start is not added, the curve always begins at 0
    static float easeOut(float timeElapsed, float start, float change,
                                float duration) {
        // Example: t=0 gives change * (-1 + 1) = 0, halfway gives 0.875 * change, and t=duration
        // gives change.
        timeElapsed /= duration;
        timeElapsed = timeElapsed - 1;
        return change * (timeElapsed * timeElapsed * timeElapsed + 1) + 0f;
    }

    //
    // view methods
    //


    @Override
    protected void onDraw(Canvas canvas) {

        if (bitmap != null && !bitmap.isRecycled()) {

            Paint paint = this.paint;
            
            boolean drawn = false;
            
            // On a hardware layer every frame is drawn with the filtering paint. Only the software
            // path throttles.
            if (Build.VERSION.SDK_INT >= 11 && getLayerType() == View.LAYER_TYPE_HARDWARE) {
                // hardware rendering
                drawn = true;
                canvas.drawBitmap(bitmap, displayMatrix, paint);
            }
            
            if (!drawn) {

                // At most one filtered draw happens every 250 ms. Frames in between draw
                // unfiltered. removeCallbacks() keeps a single delayed invalidate pending, so the
                // last frame is still redrawn filtered.
                if (System.currentTimeMillis() - lastDrawTime > 250d) {
                    canvas.drawBitmap(bitmap, displayMatrix, paint);
                    lastDrawTime = System.currentTimeMillis();
                } else {
                    // fast-draw without the filtering paint
                    canvas.drawBitmap(bitmap, displayMatrix, null);
    
                    // backstop: redraw non-fast-draw version shortly
                    removeCallbacks(invalidateAction);
                    postDelayed(invalidateAction, 250L);
                }
            }

        } else if (placeholder != null && !placeholder.isRecycled()) {
            Paint paint = this.paint;

            if (placeholderBounds != null) {
                // The tint box is a square as wide as the view, centered vertically on pivotY.
                placeholderBounds.set(0, (int) pivotY - getWidth()/2,  getWidth(), (int) pivotY + getWidth()/2);
            }

            boolean drawn = false;
            if (Build.VERSION.SDK_INT >= 11 && getLayerType() == View.LAYER_TYPE_HARDWARE) {
                // hardware rendering
                drawn = true;

                if (placeholderTint != -1) {
                    paint.setColor(placeholderTint);
                    canvas.drawRect(placeholderBounds, paint);
                    paint.setAlpha(255);
                }

                canvas.drawBitmap(placeholder, placeholderMatrix, paint);
            }

            if (!drawn) {

                if (System.currentTimeMillis() - lastDrawTime > 250d) {

                    if (placeholderTint != -1) {
                        paint.setColor(placeholderTint);
                        canvas.drawRect(placeholderBounds, paint);
                        paint.setAlpha(255);
                    }

                    canvas.drawBitmap(placeholder, placeholderMatrix, paint);
                    lastDrawTime = System.currentTimeMillis();
                } else {

                    if (placeholderTint != -1) {
                        paint.setColor(placeholderTint);
                        canvas.drawRect(placeholderBounds, paint);
                        paint.setAlpha(255);
                    }

                    // fast-draw without the filtering paint
                    canvas.drawBitmap(placeholder, placeholderMatrix, null);

                    // backstop: redraw non-fast-draw version shortly
                    removeCallbacks(invalidateAction);
                    postDelayed(invalidateAction, 250L);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motion) {
        // Any exception from the detectors is swallowed, and the event is still reported as
        // consumed.
        try {
            if (bitmap != null) {
                if (scaleDetector != null) {
                    scaleDetector.onTouchEvent(motion);
                }
    
                // The gesture detector is skipped while a pinch is in progress, so scroll and
                // fling don't fight the scaling.
                if (scaleDetector == null || !scaleDetector.isInProgress()) {
                    gestureDetector.onTouchEvent(motion);
                }
    
            } else {
                if (scaleDetector == null || !scaleDetector.isInProgress()) {
                    gestureDetector.onTouchEvent(motion);
                }
            }
    
        } catch (Exception e) {
            // ignore
        }

        return true;
    }


    /**
     *
     * @return true if the current zoom level is greater than the initial zoom level, false otherwise
     */
    public final boolean isZoomedIn() {
        return getScale() > getMinScale();
    }

}
