package com.evernote.android.multishotcamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evernote.food.R;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * SurfaceView that shows the camera preview, draws a framing guide over it, and picks picture and
 * preview sizes from those the camera supports.
 */
public final class CameraPreview extends SurfaceView implements
        SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;

    private Camera camera;

    private Camera.Parameters cameraParameters;
    private int desiredWidth;
    private int desiredHeight;

    /**
     * -1 means no preview area has been set; getFramingRect returns null until setPreviewSize2
     * sets both values.
     */
    private int previewWidth = -1;
    private int previewHeight = -1;

    private int screenWidth;
    private int screenHeight;

    private int measuredWidth;
    private int measuredHeight;

    private Camera.Size pictureSize;
    private Camera.Size previewSize;
    private List pictureSizes;
    private List previewSizes;

    private final int frameColor;
    private final Paint paint;

    private Rect focusRect;

    public CameraPreview(Context context, Camera aCamera,
            Camera.Parameters parameters) {
        super(context);

        camera = aCamera;

        cameraParameters = parameters;

        Log.d("CameraPreview",
                "add camera to preview in CameraPreview cter: "
                        + camera.toString());

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers are required for camera preview on pre-Honeycomb platforms; later versions
        // set the type automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // A SurfaceView skips onDraw unless told otherwise, and onDraw draws the framing guide.
        setWillNotDraw(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Resources resources = context.getResources();
        frameColor = resources.getColor(R.color.viewfinder_frame);

        // Read only here, so later orientation changes do not update the size that onMeasure
        // requests.
        readScreenDimensions(context);
    }

    public final void setDesiredWidth(int aWidth) {
        desiredWidth = aWidth;
    }

    public final void setDesiredHeight(int aHeight) {
        desiredHeight = aHeight;
    }

    public final Camera.Size getPreviewSize() {

        return previewSize;
    }

    /**
     * Stores the preview area and reselects sizes immediately. A framing rect already computed is
     * kept, not recalculated for the new area.
     */
    public final void setPreviewSize2(int width, int height) {
        previewWidth = width;
        previewHeight = height;

        configurePreviewSize();
    }

    private void readScreenDimensions(Context context) {
        DisplayMetrics displaymetrics = context.getResources()
                .getDisplayMetrics();
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
    }

    /**
     * Definition of framing rectangle to be used for alignment by UI. In this
     * implementation, simply center a square within the preview area.
     * 
     */
    private synchronized Rect getFramingRect() {

        // Computed once, then cached. Synchronized so concurrent callers share a single
        // computation.
        if (focusRect == null) {
            if (camera == null) {
                return null;
            }

            if (previewHeight == -1 || previewWidth == -1) {
                return null;
            }

            // Centers the largest square; e.g. 640x480 gives delta 80 and Rect(80, 0, 560, 480).
            int delta = Math.abs(previewWidth - previewHeight) / 2;

            if (previewWidth > previewHeight) {
                focusRect = new Rect(delta, 0, previewWidth - delta,
                        previewHeight);

            } else {
                focusRect = new Rect(0, delta, previewWidth,
                        previewHeight - delta);
            }

            Log.d("CameraPreview", "Calculated framing rect: " + focusRect);
        }

        return focusRect;

    }

    @Override
    protected final void onDraw(Canvas canvas) {

        Log.i("CameraPreview", "onDraw()");

        // Nothing is drawn until both a camera and a preview area exist.
        Rect frame = getFramingRect();

        if (frame == null) {
            Log.d("CameraPreview", "frame == null");
        } else {
        

            paint.setColor(frameColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(false);
            paint.setStrokeWidth(1);

            // STROK is the bar thickness and VERT the inset, both in pixels; e.g. the top bar
            // spans top+15 to top+19.
            int STROK = 4;
            int VERT = 15;

            // Top Left
            canvas.drawRect(frame.left, frame.top + VERT, frame.right - 1,
                    frame.top + VERT + STROK, paint);
            canvas.drawRect(frame.left, frame.top + VERT + STROK, frame.left
                    + STROK, frame.top + VERT + VERT, paint);

            // Bottom Left
            canvas.drawRect(frame.left, frame.bottom - VERT - VERT,
                    frame.left + STROK, frame.bottom - VERT, paint);

            // Top right
            canvas.drawRect(frame.right - STROK - 1, frame.top + VERT,
                    frame.right - 1, frame.top + VERT + VERT, paint);

            // Bottom Right
            canvas.drawRect(frame.right - STROK - 1, frame.bottom - VERT - VERT,
                    frame.right - 1, frame.bottom - VERT, paint);
            canvas.drawRect(frame.left, frame.bottom - VERT - STROK,
                    frame.right - 1, frame.bottom - VERT, paint);
        }
    }

    /**
     * Only swaps references. Sizes are applied on the next restartPreview or setPreviewSize2.
     */
    public final void setCamera(Camera camera, Camera.Parameters cameraParameters) {
        this.camera = camera;
        this.cameraParameters = cameraParameters;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Screen size is the wanted size: under EXACTLY the spec wins, and under AT_MOST the
        // smaller of the two wins.
        measuredHeight = resolveSize(screenHeight, heightMeasureSpec);
        measuredWidth = resolveSize(screenWidth, widthMeasureSpec);

        Log.d("CameraPreview", "debug onMeasure = " + measuredWidth + "x"
                + measuredHeight);

        // set the dimension of the preview screen
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    // ----------------------------------------------------------------------
    // SurfaceHolder.Callback implementation

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {

        try {
            if (camera != null) {
                // Starts only if a camera is already attached; after a later setCamera,
                // restartPreview must start it.
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException e) {
            Log.d("CameraPreview",
                    "Error setting camera preview: " + e.getMessage());

        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w,
            int h) {
        if (camera != null) {
            Log.d("CameraPreview", "surfaceChanged: " + camera.toString());

            if (surfaceHolder.getSurface() == null) {
                // preview surface does not exist
                return;
            }

            // stop preview before making changes
            try {
                // The preview must be stopped before the display changes. A failure here means no
                // preview was running, so it is ignored.
                camera.stopPreview();
            } catch (Exception e){
                // ignore: tried to stop a non-existent preview
            }

            try {

                // start preview with new settings
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();

            } catch (Exception e) {
                Log.d("CameraPreview",
                        "Error starting camera preview: " + e.getMessage());
            }
        }
    }

    /**
     * Returns true only when the preview restarted. It returns false with no camera, no surface,
     * or when startPreview throws.
     */
    @TargetApi(8)
    public final boolean restartPreview(int displayOrientation) {
        if (camera != null) {
            Log.d("CameraPreview", "restart preview: " + camera.toString());

            if (surfaceHolder.getSurface() == null) {
                // preview surface does not exist
                return false;
            }

            // stop preview before making changes
            try {
                camera.stopPreview();
            } catch (Exception e) {
                // ignore: tried to stop a non-existent preview
            }

            // Sizes are set while the preview is stopped, because the camera rejects a preview
            // size change during preview.
            configurePreviewSize();

            try {

                // setDisplayOrientation exists from API 8 only; older devices keep the default
                // orientation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    camera.setDisplayOrientation(displayOrientation);
                }

                // start preview with new settings
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                return true;
            } catch (Exception e) {
                Log.d("CameraPreview",
                        "Error starting camera preview: " + e.getMessage());
                return false;
            }
        }

        return false;
    }

    /*
     * Set the size config
     */
    private boolean configurePreviewSize() {

        // Returns false, leaving the camera untouched, when no camera or parameters are attached.
        Log.d("CameraPreview", "setPreviewSize()");

        // get all supported picture sizes for this camera
        if (camera == null || cameraParameters == null) {
            Log.e("CameraPreview", "setPreviewSize "
                    + "variables null camara=" + camera + " params="
                    + cameraParameters);
            return false;
        }

        pictureSizes = cameraParameters.getSupportedPictureSizes();

        // get all preview sizes for this camera
        previewSizes = cameraParameters.getSupportedPreviewSizes();

        Log.d("CameraPreview",
                "mSupportedPictureSizes: " + (pictureSizes == null)
                        + " mSupportedPreviewSizes: " + (previewSizes == null));

        if (pictureSizes != null) {

            // pick the picture size that best matches the desired size
            pictureSize = selectPictureSize(pictureSizes, desiredWidth,
                    desiredHeight);

            Log.d("CameraPreview", String.format("picture size: %dx%d: ",
                    pictureSize.width, pictureSize.height));
        }

        if (previewSizes != null) {
            // The chosen picture size is the target, so the preview follows the picture's aspect
            // ratio.
            previewSize = selectOptimalPreviewSize(previewSizes, pictureSize.width,
                    pictureSize.height);

            if (previewSize != null) {
                Log.d("CameraPreview", String.format("preview size: %dx%d: ",
                        previewSize.width, previewSize.height));
            }
        }

        // Set the preview resolution
        if (previewSize != null) {
            // With no preview size found, the previous preview size stays, but the parameters are
            // still applied.
            cameraParameters.setPreviewSize(previewSize.width,
                    previewSize.height);
        }

        // Apply the configured parameters to the camera
        camera.setParameters(cameraParameters);

        return true;
    }

    /*
     * Go through the supported picture sizes, and pick the one closest in
     * height to the desired size, preferring sizes within the desired bounds
     * and aspect ratio.
     */
    private static Camera.Size selectPictureSize(final List supp_sizes, int width, int height) {

        // Three passes, each looser: within bounds and within 0.1 of the desired aspect; within
        // bounds at any aspect; then any size. The smallest height difference wins. E.g. desired
        // 2048x1536 (1.333): 1600x1200 passes the first pass with difference 336, while 1920x1080
        // (1.778) is skipped.
        double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        if (supp_sizes == null) {
            return null;
        }
        Iterator it = supp_sizes.iterator();

        // Try to find an size match aspect ratio and size
        while (it.hasNext()) {

            Camera.Size size = (Camera.Size) it.next();

            // check to see if the current size matches the min setting of the
            // desired size
            if (size.width <= width && size.height <= height) {

                double ratio = (double) size.width / size.height;

                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                    continue;
                }

                // Strict < keeps the earliest size on a tie.
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }

        // Cannot find the one match the aspect ratio. Ignore the requirement.
        if (optimalSize == null) {
            it = supp_sizes.iterator();
            minDiff = Double.MAX_VALUE;
            while (it.hasNext()) {
                Camera.Size size = (Camera.Size) it.next();

                // check to see if the current size matches the min setting of the
                // desired size
                if (size.width <= width && size.height <= height) {
                    if (Math.abs(size.height - height) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - height);
                    }
                }
            }
        }

        // Start over again, ignoring the bounds. This algorithm keys on the
        // desired height, so any combination would work.
        if (optimalSize == null) {
            it = supp_sizes.iterator();
            minDiff = Double.MAX_VALUE;
            while (it.hasNext()) {
                Camera.Size size = (Camera.Size) it.next();
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }

        return optimalSize;
    }

    // ----------------------------------------------------------------------

    /*
     * The logic for preview layout relies on selecting a largest size from ALL
     * supported preview sizes that is less than or equal to the current
     * preview dimensions
     */
    private Camera.Size selectOptimalPreviewSize(final List supp_sizes, int width,
            int height) {

        // Sizes are bounded by the view's preview area. The width and height arguments only supply
        // the target aspect ratio.
        int cur_width = previewWidth, cur_height = previewHeight;

        Log.d("CameraPreview", String.format(
                "getOptimalPreviewSize(%d, %d, %d, %d)", cur_width,
                cur_height, width, height));

        final double ASPECT_TOLERANCE = 0.1;
        final double cur_aspect = (double) cur_width / cur_height;
        final double targetRatio = (double) width / height;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        if (supp_sizes == null) {
            return null;
        }
        // Five passes, each dropping a constraint: fits and matches both aspects; fits and matches
        // the target; fits and matches the current aspect; fits; then any size. The closest height
        // wins. E.g. area 800x600 with target 2048x1536: 640x480 (1.333) passes first with
        // difference 120, while 720x480 (1.5) is skipped.
        Iterator it = supp_sizes.iterator();

        // First iteration: Try to find a size less than or equal to both
        // current AND target. We want the largest such.
        while (it.hasNext()) {

            Camera.Size size = (Camera.Size) it.next();

            if (size.width <= cur_width && size.height <= cur_height) {

                double ratio = (double) size.width / size.height;

                if (Math.abs(ratio - cur_aspect) > ASPECT_TOLERANCE) {
                    continue;
                }

                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                    continue;
                }

                // choose the largest size in the list
                if (Math.abs(size.height - cur_height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - cur_height);
                }
            }
        }

        // Second iteration: Try again without the current aspect ratio
        if (optimalSize == null) {

            it = supp_sizes.iterator();
            minDiff = Double.MAX_VALUE;

            while (it.hasNext()) {

                Camera.Size size = (Camera.Size) it.next();

                if (size.width <= cur_width && size.height <= cur_height) {

                    double ratio = (double) size.width / size.height;

                    if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                        continue;
                    }

                    // choose the largest size in the list
                    if (Math.abs(size.height - cur_height) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - cur_height);
                    }
                }
            }
        }

        // Third iteration: Try again without target aspect ratio but use
        // the current aspect ratio
        if (optimalSize == null) {

            it = supp_sizes.iterator();
            minDiff = Double.MAX_VALUE;

            while (it.hasNext()) {

                Camera.Size size = (Camera.Size) it.next();

                if (size.width <= cur_width && size.height <= cur_height) {

                    double ratio = (double) size.width / size.height;

                    if (Math.abs(ratio - cur_aspect) > ASPECT_TOLERANCE) {
                        continue;
                    }

                    // choose the largest size in the list
                    if (Math.abs(size.height - cur_height) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - cur_height);
                    }
                }
            }
        }

        // Forth iteration: Try again without any aspect ratio but
        // within the current width and height
        if (optimalSize == null) {

            it = supp_sizes.iterator();
            minDiff = Double.MAX_VALUE;

            while (it.hasNext()) {

                Camera.Size size = (Camera.Size) it.next();

                if (size.width <= cur_width && size.height <= cur_height) {

                    // choose the largest size in the list
                    if (Math.abs(size.height - cur_height) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - cur_height);
                    }
                }
            }
        }

        // Final iteration: just take the size closest to the current height
        if (optimalSize == null) {

            it = supp_sizes.iterator();
            minDiff = Double.MAX_VALUE;

            while (it.hasNext()) {

                Camera.Size size = (Camera.Size) it.next();

                // With an empty list the result stays null.
                if (Math.abs(size.height - cur_height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - cur_height);
                }
            }
        }

        return optimalSize;
    }
}
