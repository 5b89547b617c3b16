/*
 * Runs a camera screen that takes several photos in one session and hands them back to the caller
 * as a result list. onCreate reads options from the Intent extras, finds the camera ids, opens a
 * camera, builds the settings icons from stored preferences, and sizes the preview, side panel and
 * thumbnail dock to the screen. Each shot goes through onSnapClick, optional autofocus,
 * takePictureWithRotation and onPictureTaken, which adds a thumbnail and starts a save job tracked
 * in pendingJobs. Leaving waits for those jobs: requestExit, onJobFinished and cleanup coordinate
 * through flags before saveAndFinish returns the sorted image sets.
 */
package com.evernote.android.multishotcamera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.multishotcamera.ui.ActivityCleaner;
import com.evernote.android.multishotcamera.ui.IconChangeListener;
import com.evernote.android.multishotcamera.ui.IconContainer;
import com.evernote.android.multishotcamera.ui.PreferenceIconView;
import com.evernote.android.multishotcamera.ui.Rotatable;
import com.evernote.android.multishotcamera.ui.RotateImageView;
import com.evernote.android.multishotcamera.ui.RotateLayout;
import com.evernote.android.multishotcamera.ui.ThumbnailCounterContainer;
import com.evernote.android.multishotcamera.ui.VerticalZoomControlBar;
import com.evernote.android.multishotcamera.ui.ZoomControl;
import com.evernote.android.multishotcamera.ui.ZoomControlBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The activity is its own shutter and JPEG callback, so takePictureWithRotation passes this to
 * Camera.takePicture and onPictureTaken receives the encoded bytes.
 */
public class MultiShotCameraActivity extends Activity implements
		Camera.PictureCallback, Camera.ShutterCallback {

	private static final String TAG = "MultiShotCameraActivity";

	/**
	 * Used as minResolution when the min_resolution extra is absent; it is also handed to
	 * CameraSettings.setImageSize in initPreferences.
	 */
	private static final ImageUtil.ImageSize DEFAULT_MIN_SIZE = new ImageUtil.ImageSize(0, 0);

	/**
	 * Default for returnedResolution when the returned_resolution extra is absent; in that case
	 * hasReturnedResolution stays false, so restoreSettings does not force a picture size from it.
	 */
	private static final ImageUtil.ImageSize MAX_RESOLUTION = new ImageUtil.ImageSize(3200, 2400);

	// the path can be changed using the photo_directory Intent extra
	private static final String defaultPhotoPath = getDefaultPhotoPath();

	/**
	 * Marks that no raw directory was given; createRawPhotoFile then writes into photoDirectory
	 * instead.
	 */
	private static final String NO_RAW_DIRECTORY = null;

	/**
	 * Public DCIM path, computed once when the class loads and exposed for other classes.
	 */
	public static final String dcimPath = getDcimPath();

	// We will save photos into this directory.
	// Option can be overridden with the photo_directory intent extra
	private static String photoDirectory = defaultPhotoPath;

	// Directory for raw photos, set from the raw_photo_directory intent extra.
	private static String rawPhotoDirectory = NO_RAW_DIRECTORY;

	/**
	 * Static, so the ids found by findCameraIds persist across activity instances; -1 means no
	 * camera of that facing was found.
	 */
	private static int backCameraId = -1;

	private static int frontCameraId = -1;

	/**
	 * Serialises the rotation, location and capture setup in takePictureWithRotation and guards
	 * the takingPicture resets in onPictureTaken.
	 */
	private static final Object captureLock = new Object();

	LinearLayout leftPanel;

	LinearLayout rightPanel;

	private Button actionButton;

	View bottomView;

	LinearLayout rotationFixPanel;

	private RotateLayout progressLayout;

	private RotateLayout errorLayout;

	RelativeLayout rootLayout;

	private FrameLayout previewContainer;

	private LinearLayout sidePanel;

	GridView thumbnailGrid;

	private RotateImageView switchCameraButton;

	private RotateImageView doneButton;

	private ImageView snapButton;

	private ProgressBar spinner;

	private IconContainer iconContainer;

	private RotateImageView settingsButton;

	ThumbnailCounterContainer thumbnailCounter;

	private ImageView hideSettingsButton;

	private ZoomControl zoomControl;

	private LinearLayout overlay;

	private TextView progressText;

	private ProgressBar progressBar;

	private TextView errorText;

	ThumbnailAdapter thumbnailAdapter;

	LayoutInflater inflater;

	private RotationFixController rotationFixController;

	CameraPreview cameraPreview;

	private OrientationEventListener orientationListener;

	Handler handler;

	BitmapCallback bitmapCallback;

	List thumbnailSizes;

	/**
	 * True only on devices below API 11, where onCreate locks the screen to landscape and loads
	 * the landscape layout; it picks the layout math in layoutPreview and animateThumbnail.
	 */
	boolean landscape = false;

	/**
	 * When true, thumbnails are used as generated and the dock background is fully opaque; when
	 * false they are cropped to a square and the transparency extra applies.
	 */
	boolean isSquare = true;

	private boolean rotateEnabled = true;

	/**
	 * Alpha from 0 to 255 applied to the thumbnail grid background in onCreate.
	 */
	private int transparency = 120;

	private boolean showDock = true;

	private ImageUtil.ImageSize minResolution = DEFAULT_MIN_SIZE;

	/**
	 * Target size for the preview and, when hasReturnedResolution is set, the preferred picture
	 * size in restoreSettings.
	 */
	ImageUtil.ImageSize returnedResolution = MAX_RESOLUTION;

	/**
	 * Scene requested by the caller; unlike sceneMode, it decides which icons buildIcons shows and
	 * is applied to the parameters there.
	 */
	private String scene = "auto";

	boolean addToGallery = false;

	boolean hasRawDirectory = false;

	/**
	 * Read from the generate_extra_images extra.
	 */
	boolean generateExtraImages = false;

	/**
	 * Degrees added to rotation in onPictureTaken before the thumbnail is generated and the save
	 * task is created.
	 */
	int extraRotation;

	/**
	 * Device orientation passed to setOrientation at the end of onCreate, from the
	 * initial_ui_orientation extra.
	 */
	private int initialUiOrientation = 0;

	boolean hasReturnedResolution = false;

	/**
	 * Set by cleanup; afterwards onSnapClick and requestExit do nothing and onPictureTaken does
	 * not restart the preview.
	 */
	private boolean cleanedUp = false;

	/**
	 * True from the start of a capture until its JPEG has been handled or the capture failed; it
	 * counts as one extra unfinished job in allJobsDone and updateProgress.
	 */
	boolean takingPicture = false;

	Animation fadeInAnimation;

	Animation fadeOutAnimation;

	Animation slideInAnimation;

	Animation slideOutAnimation;

	/**
	 * Cleared in onResume when the camera is still open; if set, onJobFinished releases the camera
	 * once all jobs are done.
	 */
	private boolean releaseCameraPending = false;

	/**
	 * Set by cleanup when save jobs are still running, so onJobFinished repeats cleanup after the
	 * last one.
	 */
	private boolean cleanupPending = false;

	// sensor based ui orientation
	private SensorManager sensorManager;

	private boolean sensorRegistered;

	private SensorEventListener sensorListener;

	/**
	 * Device orientation in degrees as last passed to setOrientation; getUIRotation adds the
	 * display rotation to it.
	 */
	int lastOrientation = 0;

	/**
	 * Rotation computed for the current capture in takePictureWithRotation and passed to the
	 * thumbnail generator and SaveImageTask.
	 */
	private int rotation = 0;

	// This will be 0, 90, 180 or 270.
	private int lastDisplayRotation = 0;

	/**
	 * Orientation used for the JPEG rotation parameter; setOrientation stores the same value here
	 * and in lastOrientation.
	 */
	int realtimeOrientation = 0;

	long timestamp = 0;

	// This is set to true if the back camera is in use.
	boolean useBackCamera = true;

	Camera cameraDevice = null;

	Camera.Parameters cameraParameters = null;

	private int maxZoom = -1;

	private int firstCameraId = -1;

	/**
	 * Id of the open camera; getCameraOrientation reads its mounting angle and the preference
	 * router keys settings by it.
	 */
	private int currentCameraId = -1;

	private boolean continuousZoom = false;

	// The display orientation at onCreate.
	private int initialDisplayRotation = -1;

	/**
	 * Degrees from the rotation fix preference, subtracted from the back camera's EXIF rotation
	 * and added to the front camera's in onPictureTaken.
	 */
	int rotationFix = 0;

	/**
	 * From the reverse rotation preference; it mirrors the angle and swaps which formula
	 * takePictureWithRotation uses.
	 */
	boolean reverseRotation = false;

	private PreferenceGroup preferenceGroup;

	PreferenceRouter preferenceRouter;

	private int screenHeight = -1;

	private int screenWidth = -1;

	private int pendingCount = 0;

	private int totalCount = 0;

	/**
	 * Maps a thumbnail id to its SaveImageTask while the save runs; every access locks on the map,
	 * since workers finish jobs while the UI adds them.
	 */
	HashMap pendingJobs = new HashMap();

	ArrayList imageList = new ArrayList();

	/**
	 * onSnapClick refuses a capture while this is 2 or more, and onPictureTaken then leaves the
	 * spinner shown.
	 */
	int pictureCount = 0;

	/**
	 * Set when leaving had to wait for jobs; onJobFinished then finishes the activity, and while
	 * set new captures are refused.
	 */
	boolean exitRequested = false;

	float zoomRatio = 0;

	private boolean recordLocation = false;

	private LocationTracker locationTracker = new LocationTracker(this);

	Location lastLocation = null;

	private IconChangeListener iconCallback = new ActivityContextCallback(this,
			this);

	private String sceneMode = "auto";

	private Camera.AutoFocusCallback autoFocusCallback = null;

	private Animation.AnimationListener animationListener = null;

	ContentResolver contentResolver = null;

	float accelerationZ = 0;

	/**
	 * Not read or written in the shown code.
	 */
	Set<Long> activeJobIds = new HashSet<Long>();

	boolean paused = false;

	@Override
	public void onCreate(final Bundle bundle) {
		Log.d(TAG, "onCreate!!!");

		super.onCreate(bundle);
		handler = new Handler();

		// From API 11 the screen is locked to portrait and the UI turns its widgets itself; older
		// devices get a fixed landscape layout.
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE);
			// Lock the screen to the portrait mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(LayoutIds.camera_portrait);
			landscape = false;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(LayoutIds.camera_landscape);
			landscape = true;
		}

		// findViews must run before any extras are applied, because the square option hides
		// thumbnailCounter, which it looks up.
		findViews();

		// Without extras every option keeps its field default, including photoDirectory and the
		// raw directory.
		final Bundle bundle2 = getIntent().getExtras();
		if (bundle2 != null) {
			isSquare = bundle2.getBoolean("is_square", true);
			rotateEnabled = bundle2.getBoolean("rotate", true);
			showDock = bundle2.getBoolean("show_dock", true);

			if (isSquare) {
				transparency = 255;
				// hide thumbnail icon
				thumbnailCounter.setVisibility(View.GONE);
			} else {
				transparency = bundle2.getInt("transparency", 120);
			}
			// A missing parcelable gives null, so each size falls back to its default; a returned
			// resolution that is present also sets hasReturnedResolution.
			minResolution = bundle2.getParcelable("min_resolution");
			if (minResolution == null) {
				minResolution = DEFAULT_MIN_SIZE;
			}
			returnedResolution = bundle2.getParcelable("returned_resolution");
			if (returnedResolution == null) {
				returnedResolution = MAX_RESOLUTION;
			} else {
				hasReturnedResolution = true;
			}
			thumbnailSizes = bundle2.getParcelableArrayList("thumbnail_sizes");
			Log.d(TAG, "mThumbnailSizes=" + thumbnailSizes);
			if (thumbnailSizes != null)
				for (ImageUtil.ImageSize size : (List<ImageUtil.ImageSize>) thumbnailSizes) {
					Log.d(TAG, size.toString());
				}

			scene = bundle2.getString("scene");
			if (scene == null) {
				scene = "auto";
			}
			addToGallery = bundle2.getBoolean("add_to_gallery", false);

			// photoDirectory is static, so this value also serves the static createPhotoFile
			// calls.
			photoDirectory = bundle2.getString("photo_directory");
			if (photoDirectory == null) {
				photoDirectory = defaultPhotoPath;
			}

			rawPhotoDirectory = bundle2.getString("raw_photo_directory");
			if (rawPhotoDirectory != null) {
				hasRawDirectory = true;
			} else {
				rawPhotoDirectory = NO_RAW_DIRECTORY;
			}

			generateExtraImages = bundle2.getBoolean("generate_extra_images",
					false);

			initialUiOrientation = bundle2.getInt("initial_ui_orientation", 0);
		}

		// Order matters: the router must give currentCameraId before openCamera builds icons, and
		// camera ids must be known before openCamera picks one.
		setListeners();
		initPreferenceRouter();
		preferenceRouter.setCameraId(this, currentCameraId);
		setupCameras();
		// If no camera opens, openCamera shows an error and none of the preview, adapter, sensor
		// or animation setup below runs, so those fields stay null.
		final Camera openCamera = openCamera();
		if (openCamera != null) {
			cameraPreview = new CameraPreview(this, cameraDevice,
					cameraParameters);
			// The preview is asked for the returned resolution so its aspect ratio can match the
			// saved pictures.
			cameraPreview.setDesiredWidth(returnedResolution.width);
			cameraPreview.setDesiredHeight(returnedResolution.height);
			previewContainer.addView(cameraPreview);
			readScreenDimensions();
			thumbnailAdapter = new ThumbnailAdapter(this, this);
			thumbnailGrid.setAdapter(thumbnailAdapter);
			doneButton.setVisibility(View.GONE);
			layoutPreview();

			if (showDock) {
				thumbnailGrid.setVisibility(View.VISIBLE);
				thumbnailCounter.showIconOne();
			} else {
				thumbnailGrid.setVisibility(View.GONE);
				thumbnailCounter.showIconTwo();
			}

			thumbnailGrid.getBackground().setAlpha(transparency);

			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			// Both hide animations share one listener, set here after setListeners created it.
			fadeOutAnimation.setAnimationListener(animationListener);
			slideOutAnimation.setAnimationListener(animationListener);
			setOrientation(initialUiOrientation);
			Log.d(TAG, "start at orientation: " + initialUiOrientation);
			if (inflater == null) {
				inflater = LayoutInflater.from(this);
			}
			contentResolver = getContentResolver();
		}
	}

	/**
	 * Keeps the long side along the locked orientation: a 1080x1920 display gives width 1080 and
	 * height 1920 in portrait, and width 1920 and height 1080 in landscape, whatever way the
	 * metrics report it.
	 */
	final void readScreenDimensions() {
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		if (landscape) {
			screenHeight = Math.min(displayMetrics.widthPixels,
					displayMetrics.heightPixels);
			screenWidth = Math.max(displayMetrics.widthPixels,
					displayMetrics.heightPixels);
		} else {
			screenHeight = Math.max(displayMetrics.widthPixels,
					displayMetrics.heightPixels);
			screenWidth = Math.min(displayMetrics.widthPixels,
					displayMetrics.heightPixels);
		}
	}

	/**
	 * Sizes the preview to fill the screen's short side while keeping the camera's aspect ratio,
	 * then gives the leftover long side to the side panel and the thumbnail dock, each with a
	 * minimum size. Needs readScreenDimensions and a chosen preview size first.
	 */
	final void layoutPreview() {
		final int screenWidth = this.screenWidth;
		final int screenHeight = this.screenHeight;

		cameraPreview.setPreviewSize2(screenWidth, screenHeight);

		Log.d(TAG,
				new StringBuilder().append("mPreview == null: ")
						.append(cameraPreview == null).toString());
		if (landscape) {
			// Preview width scales the long preview side to the screen height: a 1280x720 preview
			// on a 1080-high screen gives 1280 * 1080 / 720 = 1920.
			final int n2 = (int) ((double) Math.max(cameraPreview.getPreviewSize().width,
					cameraPreview.getPreviewSize().height) * screenHeight / Math.min(
					cameraPreview.getPreviewSize().width, cameraPreview.getPreviewSize().height));
			cameraPreview.setLayoutParams(new FrameLayout.LayoutParams(
					n2, screenHeight));
			// Side panel takes the space the preview leaves, but at least the width left beside a
			// 4:3 area and at least the minimum dimension; with integer division a 1080 height
			// gives 1080 / 3 * 4 = 1440.
			final int max = Math.max(screenWidth - n2,
					(int) Math.max(screenWidth - screenHeight / 3 * 4, getResources()
							.getDimension(DimenIds.side_panel_min_size)));
			sidePanel.setLayoutParams(new LinearLayout.LayoutParams(
					max, screenHeight));
			// The grid gets what remains after a square of screenHeight and the side panel, but
			// never less than its minimum dimension.
			final int max2 = (int) Math.max(
					screenWidth - screenHeight - max,
					getResources().getDimension(DimenIds.thumbnail_grid_min_size));
			thumbnailGrid
					.setLayoutParams(new LinearLayout.LayoutParams(
							max2, screenHeight));
			Log.d(TAG, String.format("Target size: %dx%d", screenWidth,
					screenHeight));
			Log.d(TAG, String.format("Preview size: %dx%d",
					cameraPreview.getPreviewSize().width, cameraPreview.getPreviewSize().height));
			// Logged values only; the layout above does not use this readjusted size.
			Log.d(TAG, String.format("Readjusted Preview Size: %dx%d",
					screenWidth,
					(int) ((double) screenWidth * cameraPreview.getPreviewSize().height
							/ cameraPreview.getPreviewSize().width)));
		} else {
			// Portrait height: a 1280x720 preview on a 1080-wide screen gives 1280 * 1080 / 720 =
			// 1920.
			final int min2 = Math.min(cameraPreview.getPreviewSize().width,
					cameraPreview.getPreviewSize().height);
			final int n3 = (int) ((double) Math.max(cameraPreview.getPreviewSize().width,
					cameraPreview.getPreviewSize().height) * screenWidth / min2);
			cameraPreview
					.setLayoutParams(new FrameLayout.LayoutParams(
							screenWidth, n3));

			// For a 1080x1920 screen and a 1920 preview: max(0, max(1920 - 1440, min size)) gives
			// at least 480.
			final int max3 = Math.max(screenHeight - n3,
					(int) Math.max(screenHeight - screenWidth / 3 * 4, getResources()
							.getDimension(DimenIds.side_panel_min_size)));

			final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sidePanel.getLayoutParams();
			layoutParams.width = screenWidth;
			layoutParams.height = max3;
			sidePanel.setLayoutParams(layoutParams);

			// In the same example the grid gets max(1920 - 1080 - 480, min size), so at least 360.
			final int max4 = (int) Math.max(
					screenHeight - screenWidth - max3,
					getResources().getDimension(DimenIds.thumbnail_grid_min_size));
			final RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
			layoutParams2.width = screenWidth;
			layoutParams2.height = max4;
			bottomView.setLayoutParams(layoutParams2);

			// The grid is laid out tall, max4 wide and screenWidth high, then turned a quarter
			// turn below.
			final RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) thumbnailGrid.getLayoutParams();
			layoutParams3.width = max4;
			layoutParams3.height = screenWidth;
			thumbnailGrid.setLayoutParams(layoutParams3);

			if (Build.VERSION.SDK_INT >= 8) {
				// The pivot is the centre of the grid's bottom max4 square, so that square stays
				// in place and the rest of the grid swings into a horizontal strip of height max4.
				thumbnailGrid.setPivotX((float) (max4 / 2));
				thumbnailGrid.setPivotY(screenWidth - max4 / 2);
				thumbnailGrid.setRotation(90.0f);
			}

			Log.d(TAG, String.format("Target size: %dx%d", screenWidth,
					screenHeight));
			Log.d(TAG, String.format("Preview size: %dx%d",
					cameraPreview.getPreviewSize().width, cameraPreview.getPreviewSize().height));
			Log.d(TAG, String.format("Readjusted Preview Size: %dx%d",
					screenWidth,
					(int) ((double) screenWidth * cameraPreview.getPreviewSize().height
							/ cameraPreview.getPreviewSize().width)));
		}
	}

	/**
	 * Caches the display rotation at creation, looks up the views, and loads the animations and
	 * zoom bar that match the layout chosen in onCreate; landscape must already be set.
	 */
	private void findViews() {
		initialDisplayRotation = getDisplayRotation();
		rootLayout = (RelativeLayout) findViewById(ViewIds.root_layout);
		previewContainer = (FrameLayout) findViewById(ViewIds.preview_container);
		sidePanel = (LinearLayout) findViewById(ViewIds.side_panel);
		thumbnailGrid = (GridView) findViewById(ViewIds.thumbnail_grid);
		switchCameraButton = (RotateImageView) findViewById(ViewIds.switch_camera_button);
		doneButton = (RotateImageView) findViewById(ViewIds.done_button);
		snapButton = (ImageView) findViewById(ViewIds.snap_button);
		spinner = (ProgressBar) findViewById(ViewIds.spinner);
		leftPanel = (LinearLayout) findViewById(ViewIds.left_panel);
		rightPanel = (LinearLayout) findViewById(ViewIds.right_panel);
		iconContainer = (IconContainer) findViewById(ViewIds.icon_container);
		settingsButton = (RotateImageView) findViewById(ViewIds.settings_button);
		hideSettingsButton = (ImageView) findViewById(ViewIds.hide_settings_button);
		thumbnailCounter = (ThumbnailCounterContainer) findViewById(ViewIds.thumbnail_counter);
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		iconContainer.setLandscape(landscape);
		thumbnailCounter.setSwapAxes(landscape);
		if (!landscape) {
			Log.d(TAG, "animation portrait");
			fadeInAnimation = AnimationUtils.loadAnimation(this,
					AnimationIds.fade_in_portrait);
			fadeOutAnimation = AnimationUtils.loadAnimation(this,
					AnimationIds.fade_out_portrait);
			slideInAnimation = AnimationUtils.loadAnimation(this,
					AnimationIds.slide_in_portrait);
			slideOutAnimation = AnimationUtils.loadAnimation(this,
					AnimationIds.slide_out_portrait);
			// The same id resolves to a horizontal zoom bar in portrait and a vertical one in
			// landscape, so the cast follows the layout.
			zoomControl = (ZoomControlBar) findViewById(ViewIds.zoom_control);
			bottomView = findViewById(ViewIds.bottom_view);
			if (Build.VERSION.SDK_INT >= 11) {
				hideSettingsButton.setRotation((float) 90);
			}
		} else {
			Log.d(TAG, "animation landscape");
			fadeInAnimation = AnimationUtils.loadAnimation(this,
					AnimationIds.fade_in_landscape);
			fadeOutAnimation = AnimationUtils.loadAnimation(this,
					AnimationIds.fade_out_landscape);
			slideInAnimation = AnimationUtils.loadAnimation(this,
					AnimationIds.slide_in_landscape);
			slideOutAnimation = AnimationUtils.loadAnimation(this,
					AnimationIds.slide_out_landscape);
			zoomControl = (VerticalZoomControlBar) findViewById(ViewIds.zoom_control);
		}
	}

	/**
	 * Wires every click, orientation and sensor callback to helper objects that hold this
	 * activity. The accelerometer listener is only created here; onResume registers it.
	 */
	private void setListeners() {

		thumbnailGrid.setOnItemClickListener(new ItemClickHandler(this));
		orientationListener = new OrientationListener(this, this);
		orientationListener.enable();
		sensorListener = new AccelerometerListener(this);
		switchCameraButton.setOnClickListener(new CaptureClickListener(this));

		thumbnailCounter.setOnClickListener(new DockToggleListener(this));

		doneButton.setOnClickListener(new ActivityTapListener(this));

		snapButton.setOnClickListener(new SnapClickListener(this));

		settingsButton.setOnClickListener(new ShowSettingsAnimationListener(
				this));
		settingsButton.setOnLongClickListener(new RotationFixLongClickListener(this));
		hideSettingsButton.setOnClickListener(new HideSettingsClickListener(
				this));
		animationListener = new AnimationEndListener(this);
		autoFocusCallback = new AutoFocusListener(this);
	}

	/**
	 * Stores the device orientation and turns every rotatable control to the UI rotation it
	 * yields. The progress, error and rotation-fix layouts are created lazily, so each is turned
	 * only if it exists.
	 */
	final void setOrientation(final int n) {
		realtimeOrientation = n;
		lastOrientation = n;
		final int uiRotation = getUIRotation();
		switchCameraButton.setOrientation(uiRotation);
		doneButton.setOrientation(uiRotation);
		settingsButton.setOrientation(uiRotation);
		zoomControl.rotateTo(uiRotation);
		thumbnailCounter.setContentRotation(uiRotation);
		if (progressLayout != null) {
			progressLayout.setOrientation(uiRotation);
		}
		if (errorLayout != null) {
			errorLayout.setOrientation(uiRotation);
		}
		if (rotationFixController != null) {
			rotationFixController.rotateLayout(uiRotation);
		}
		// Only icon children that implement Rotatable are turned; other children keep their angle.
		for (int i = 0; i < iconContainer.getChildCount(); i++) {
			if (iconContainer.getChildAt(i) instanceof Rotatable) {
				((Rotatable) iconContainer.getChildAt(i))
						.setOrientation(uiRotation);
			}
		}
	}

	/**
	 * Mounting angle of the open camera.
	 */
	private int getCameraOrientation() {
		if (Build.VERSION.SDK_INT >= 9) {
			final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(currentCameraId, cameraInfo);
			return cameraInfo.orientation;
		}
		// camera info is not available before API 9, assume 90 degrees
		return 90;
	}

	/**
	 * Preview angle for a given display rotation. For the back camera, mount 90 and display 0 give
	 * 90. For the front camera the result is mirrored: mount 270 and display 0 give (360 - 270) %
	 * 360 = 90, and display 90 gives 0.
	 */
	public final int getDisplayOrientation(final int n) {
		final int cameraOrientation = getCameraOrientation();
		int n2;
		if (!useBackCamera) {
			n2 = (360 - (cameraOrientation + n) % 360) % 360;
		} else {
			n2 = (cameraOrientation - n + 360) % 360;
		}

		Log.d(TAG, "orientation - displayOrientation=" + n2);
		return n2;
	}

	/**
	 * Turns the display's rotation code into degrees: 0 gives 0, 2 gives 180, 3 gives 270, and any
	 * other code, or any device below API 8, gives 90. When the value differs from the cached one
	 * it posts a CaptureRunnable and updates the cache, so each caller can trigger that side
	 * effect.
	 */
	public final int getDisplayRotation() {
		int n = 90;
		if (Build.VERSION.SDK_INT >= 8) {
			switch (getWindowManager().getDefaultDisplay().getRotation()) {
			default:
				break;
			case 0:
				n = 0;
				break;
			case 2:
				n = 180;
				break;
			case 3:
				n = 270;
				break;
			}
		}
		Log.d(TAG, "orientation - displayRotation=" + n);
		// The handler is null before onCreate creates it, so early calls only return the value.
		if (lastDisplayRotation != n && handler != null) {
			handler.post(new CaptureRunnable(this));
			lastDisplayRotation = n;
		}
		return n;
	}

	/**
	 * Device orientation plus display rotation, modulo 360: lastOrientation 270 on a display at 90
	 * gives 0. getDisplayRotation is called a second time for the log.
	 */
	public final int getUIRotation() {
		final int n = (lastOrientation + getDisplayRotation()) % 360;
		Log.d(TAG,
				"orientation - UIRotation=" + n + " mLastOrientation: "
						+ lastOrientation + " getDisplayRotation(): "
						+ getDisplayRotation());
		return n;
	}

	/**
	 * Applies stored preferences to the camera parameters in a fixed order: location, picture
	 * size, scene, flash, rotation fix, then focus. Any failure is logged and the rest are
	 * skipped. Needs preferenceRouter, cameraDevice and cameraParameters.
	 */
	final void restoreSettings(final Context context) {
		try {
			ImageUtil.ImageSize imageSize = null;
			getContentResolver();
			recordLocation = RecordLocationPreference
					.isRecordingLocationEnabled(preferenceRouter);
			locationTracker.setEnabled(recordLocation);
			final String pictureSize = preferenceRouter.getString(
					"pref_camera_picturesize_key", null);
			Log.d(TAG, "pictureSize: " + pictureSize);
			// A stored picture size wins; without one the caller's returned resolution is
			// preferred, and null lets CameraSettings choose.
			if (pictureSize == null) {
				// only override picture size if not explicitly set
				if (hasReturnedResolution) {
					imageSize = returnedResolution;
					Log.d(TAG, "restoreSettings() - preferred resolution="
							+ imageSize);
				}
				CameraSettings.applyPictureSize(context, cameraParameters,
						imageSize);
			} else {
				CameraSettings.setCameraPictureSize(
						pictureSize,
						cameraParameters.getSupportedPictureSizes(),
						cameraParameters);
			}
			sceneMode = preferenceRouter.getString(
					"pref_camera_scenemode_key", "auto");
			// A supported scene is sent to the device at once and the parameters are read back, so
			// later changes start from what the device accepted.
			if (isSupported(sceneMode, cameraParameters.getSupportedSceneModes())) {
				if (!cameraParameters.getSceneMode().equals(sceneMode)) {
					cameraParameters.setSceneMode(sceneMode);
					cameraDevice.setParameters(cameraParameters);
					cameraParameters = cameraDevice.getParameters();
				}
			} else {
				// An unsupported stored scene is replaced by the camera's current one, or auto if
				// the camera reports none.
				sceneMode = cameraParameters.getSceneMode();
				if (sceneMode == null) {
					sceneMode = "auto";
				}
			}
			// Flash is applied from preferences only in auto scene.
			if (sceneMode.equals("auto")) {
				// Set flash mode.
				final String string = preferenceRouter.getString(
						"pref_camera_flashmode_key", "auto");
				Log.d(TAG, "reload flash: " + string);
				if (isSupported(string,
						cameraParameters.getSupportedFlashModes())) {
					cameraParameters.setFlashMode(string);
				} else {
					cameraParameters.getFlashMode();
				}
			}
			rotationFix = preferenceRouter.getInt(
					"pref_camera_rotation_fix_key", 0);
			reverseRotation = preferenceRouter.getBoolean(
					"pref_camera_reverse_rotation_key", false);
			// The scene, flash and size are pushed before focus is set, so a focus failure in the
			// inner try does not lose them.
			cameraDevice.setParameters(cameraParameters);
			try {
				// Continuous picture focus is preferred, then auto; otherwise the camera's current
				// mode is kept.
				if (isSupported("continuous-picture",
						cameraParameters.getSupportedFocusModes())) {
					cameraParameters.setFocusMode("continuous-picture");
				} else if (isSupported("auto",
						cameraParameters.getSupportedFocusModes())) {
					cameraParameters.setFocusMode("auto");
				}
				cameraDevice.setParameters(cameraParameters);
			} catch (Exception ex2) {
				Log.e(TAG, "Error setting focus mode", ex2);
			}
			refreshIconValues();
		} catch (Exception ex) {
			Log.e(TAG, "error in restoreSettings", ex);
		}
	}

	private void setIconValues(final String s, final String s2, final String s3) {
		if (iconContainer != null) {
			iconContainer.setChildAttributes("pref_camera_flashmode_key", s,
					"pref_camera_whitebalance_key", s2, "pref_camera_focusmode_key",
					s3);
		}
	}

	/**
	 * Outside auto scene the icons show the flash, white balance and focus the scene gave the
	 * camera; in auto, nulls are passed for all three.
	 */
	private void refreshIconValues() {
		if (!"auto".equals(sceneMode)) {
			setIconValues(cameraParameters.getFlashMode(),
					cameraParameters.getWhiteBalance(),
					cameraParameters.getFocusMode());
		} else {
			setIconValues(null, null, null);
		}
	}

	/**
	 * False when the camera reports no list at all.
	 */
	private static boolean isSupported(final String s, final List list) {
		return list != null && list.indexOf(s) >= 0;
	}

	/**
	 * Builds the preference group for the open camera, then restores stored values into the
	 * parameters. Called from buildIcons on each openCamera, so it runs again after a camera
	 * switch.
	 */
	private void initPreferences() {
		final CameraSettings cameraSettings = new CameraSettings(this,
				cameraParameters);
		cameraSettings.setImageSize(minResolution);
		preferenceRouter.setCameraId(this, currentCameraId);
		preferenceGroup = cameraSettings.getPreferenceGroup(XmlIds.camera_preferences);
		preferenceGroup.invalidate();
		restoreSettings(this);
	}

	private void initPreferenceRouter() {
		preferenceRouter = new PreferenceRouter(this);
		currentCameraId = CameraSettings.readCameraId(preferenceRouter);
	}

	/**
	 * Checks the icon views in order and returns true at the first PreferenceIconView whose
	 * closePopup(false) returns true; the back key uses this before leaving.
	 */
	public final boolean hasOpenIconMenu() {
		boolean b = false;
		for (int i = 0; i < iconContainer.getChildCount(); ++i) {
			if (iconContainer.getChildAt(i) instanceof PreferenceIconView
					&& ((PreferenceIconView) iconContainer.getChildAt(i)).closePopup(false)) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Rebuilds the settings icons for the open camera: with a caller scene other than auto only
	 * location and picture size are shown, otherwise flash and scene mode as well. A shutter icon
	 * is added last.
	 */
	private void buildIcons() {
		initPreferences();
		String[] array;
		if (!scene.equals("auto")) {
			// Don't show scene mode preference, or flash mode.
			array = new String[] { "pref_camera_recordlocation_key",
					"pref_camera_picturesize_key" };
			// Set scene mode.
			if (cameraParameters.getSupportedSceneModes() != null
					&& cameraParameters.getSupportedSceneModes().contains(scene)) {
				// Changes only the local parameters; the device gets this scene at the next
				// setParameters call, such as the one in takePictureWithRotation.
				cameraParameters.setSceneMode(scene);
			}
		} else {
			array = new String[] { "pref_camera_flashmode_key",
					"pref_camera_recordlocation_key",
					"pref_camera_picturesize_key", "pref_camera_scenemode_key" };
		}
		// remove iconviews
		for (int i = 0; i < iconContainer.getChildCount();) {
			if (iconContainer.getChildAt(i) instanceof RotateImageView) {
				iconContainer.removeViewAt(i);
			} else {
				++i;
			}
		}
		for (int j = 0; j < array.length; ++j) {
			final IconListPreference iconListPreference = (IconListPreference) preferenceGroup
					.findPreference(array[j]);
			// A key missing from the preference group gets no icon.
			if (iconListPreference != null) {
				// add all iconviews
				final PreferenceIconView preferenceIconView = new PreferenceIconView(
						this, iconListPreference);
				// In portrait each icon goes in at index 0, so icons end up in reverse order of
				// the array.
				if (!landscape) {
					preferenceIconView.setPortrait();
					iconContainer.addView(preferenceIconView, 0);
				} else {
					iconContainer.addView(preferenceIconView);
				}
				preferenceIconView.setOrientation(getUIRotation());
				preferenceIconView.setListener(iconCallback);
				preferenceIconView.refresh();
			}
		}
		// shutter button icon
		final RotateImageView view = new RotateImageView(this);
		view.setOrientation(this.getUIRotation());
		view.setBackgroundResource(DrawableIds.shutter_background);
		view.setImageResource(DrawableIds.shutter_icon);
		if (!landscape) {
			iconContainer.addView(view, 0, new RelativeLayout.LayoutParams(50,
					50));
		} else {
			// Three-int addView takes width and height, so the landscape shutter icon is 50 by 50
			// and appended last; in portrait it goes first.
			iconContainer.addView(view, 50, 50);
		}
		view.setOnClickListener(new ShutterClickListener(this));
		refreshIconValues();
	}

	private void setupCameras() {
		findCameraIds();
	}

	/**
	 * The first loop records the first camera with facing 0 as backCameraId and firstCameraId; the
	 * second records the first with facing 1 as frontCameraId, and as firstCameraId only if none
	 * was found before. Below API 9 both ids stay -1.
	 */
	private synchronized void findCameraIds() {
		if (Build.VERSION.SDK_INT >= 9) {
			final int numberOfCameras = Camera.getNumberOfCameras();
			final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int i = 0;
			while (i < numberOfCameras) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == 0) {
					backCameraId = i;
					firstCameraId = i;
					break;
				}
				++i;
			}
			for (int j = 0; j < numberOfCameras; ++j) {
				Camera.getCameraInfo(j, cameraInfo);
				if (cameraInfo.facing == 1) {
					frontCameraId = j;
					if (firstCameraId == -1) {
						firstCameraId = j;
					}
					break;
				}
			}
		}
		// The switch button is hidden unless both ids are known, matching switchCamera, which only
		// toggles in that case.
		if (backCameraId == -1 || frontCameraId == -1) {
			switchCameraButton.setVisibility(View.GONE);
		}
	}

	private void setupZoom() {
		if (Build.VERSION.SDK_INT >= 8) {
			Log.d(TAG, new StringBuilder().append("camera id: ")
					.append(currentCameraId).append(" support zoom: ")
					.append(cameraParameters.isZoomSupported()).toString());
			// A maxZoom of 0 means there is no zoom. An invisible bar keeps its layout space.
			if (cameraParameters.isZoomSupported()) {
				maxZoom = cameraParameters.getMaxZoom();
				zoomControl.setMaxZoom(maxZoom);
				zoomControl.setZoomValue(cameraParameters.getZoom());
				zoomControl.setContinuous(continuousZoom);
				// The zoom bar reports changes through ZoomListener; its max and start value come
				// from the newly opened camera.
				zoomControl
						.setZoomCallback(new ZoomListener(
								this, (byte) 0));
				zoomControl.setVisibility(View.VISIBLE);
			} else {
				maxZoom = 0;
				zoomControl.setVisibility(View.INVISIBLE);
				Log.d(TAG, "do not support zoom.");
			}
			Log.d(TAG, "camera zoom level: " + maxZoom);
		} else {
			maxZoom = 0;
			zoomControl.setVisibility(View.INVISIBLE);
			Log.d(TAG, "do not support zoom.");
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// The saved list is written by onSaveInstanceState; without an adapter, because no camera
		// opened, it is dropped.
		final ArrayList parcelableArrayList = bundle
				.getParcelableArrayList("thumbnail_status");
		if (thumbnailAdapter != null) {
			thumbnailAdapter.setItems(parcelableArrayList);
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		Log.d(TAG, "onSaveInstanceState()");
		if (thumbnailAdapter != null) {
			bundle.putParcelableArrayList("thumbnail_status",
					thumbnailAdapter.getItems());
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration configuration) {
		Log.d(TAG, "onConfigurationChanged newOrientation="
				+ configuration.orientation
				+ " =============================================");
		super.onConfigurationChanged(configuration);
		// refreshes the cached display rotation
		getDisplayRotation();
		refreshOrientation();
	}

	final void refreshOrientation() {
		setOrientation(realtimeOrientation);
		if (thumbnailAdapter != null) {
			thumbnailAdapter.notifyDataSetChanged();
		}
	}

	// Override the back press event.
	@Override
	public void onBackPressed() {
		// The back key first closes the rotation-fix panel and applies it, then closes an open
		// icon popup; the activity only exits if neither step reports it handled the key.
		if ((rotationFixController == null || !hideRotationFix(true))
				&& !hasOpenIconMenu()) {
			requestExit();
		}
	}

	/**
	 * Leaves at once when no save is running; otherwise shows progress and sets exitRequested, so
	 * onJobFinished finishes after the last job. Repeated calls do nothing.
	 */
	final void requestExit() {
		if (cleanedUp) {
			return;
		}
		if (exitRequested) {
			return;
		}
		if (allJobsDone()) {
			saveAndFinish();
		} else {
			showProgress();
			exitRequested = true;
		}
	}

	/**
	 * Returns the image sets ordered by ImageInfo id, which is ascending; items without an image
	 * set are left out. finish comes before cleanup, which marks the activity cleaned up and may
	 * defer work to onJobFinished.
	 */
	final void saveAndFinish() {
		Log.d(TAG, "saving images...");
		if (thumbnailAdapter != null) {
			final Intent intent = new Intent();
			final ArrayList imageSets = new ArrayList();
			final ArrayList items = thumbnailAdapter.getItems();
			// Sorting relies on ImageInfo.compareTo, which compares ids.
			Collections.sort(items);
			final Iterator iterator = items.iterator();
			while (iterator.hasNext()) {
				final ImageInfo imageInfo = (ImageInfo) iterator.next();
				Log.d(TAG, "adding ImageSet=" + imageInfo.getImageSet());
				final ImageUtil.ImageSet imageSet = imageInfo.getImageSet();
				if (imageSet != null) {
					imageSets.add(imageSet);
				}
			}
			intent.putParcelableArrayListExtra("multi_shot_result", imageSets);
			// Without an adapter, the activity finishes with no result set.
			setResult(RESULT_OK, intent);
		}
		finish();
		cleanup();
	}

	final void showErrorMessage(final int messageId) {
		// The overlay is shared with showProgress. Text and button are wired only on the call that
		// inflates the error layout; later calls just rotate it and show it.
		if (overlay == null) {
			overlay = (LinearLayout) findViewById(ViewIds.overlay);
			overlay.setClickable(true);
			overlay.setEnabled(true);
		}
		if (errorLayout == null) {
			errorLayout = (RotateLayout) inflater.inflate(LayoutIds.error_dialog,
					null);
			overlay.addView((View) errorLayout);
			errorText = (TextView) errorLayout.findViewById(ViewIds.error_text);
			errorText.setText(getResources().getString(messageId));
			actionButton = (Button) errorLayout.findViewById(ViewIds.action_button);
			actionButton.setOnClickListener(new ActionClickListener(this));
		}
		errorLayout.setOrientation(getUIRotation());
		overlay.setVisibility(View.VISIBLE);
	}

	/**
	 * Shares the overlay with the error dialog and creates the progress layout once; later calls
	 * turn it to the current UI rotation and refresh the counts.
	 */
	private void showProgress() {
		if (overlay == null) {
			overlay = (LinearLayout) findViewById(ViewIds.overlay);
			overlay.setClickable(true);
			overlay.setEnabled(true);
		}

		if (progressLayout == null) {
			progressLayout = (RotateLayout) inflater.inflate(
					LayoutIds.progress_dialog, null);
			overlay.addView((View) progressLayout);

			progressText = (TextView) progressLayout
					.findViewById(ViewIds.progress_text);
			progressBar = (ProgressBar) progressLayout
					.findViewById(ViewIds.progress_bar);
		}

		progressLayout.setOrientation(getUIRotation());
		overlay.setVisibility(View.VISIBLE);
		// need to update progress message here.
		updateProgress();
	}

	/**
	 * The panel and its controller are created on the first call and reused.
	 */
	final void showRotationFix() {
		if (rotationFixPanel == null) {
			rotationFixPanel = (LinearLayout) findViewById(ViewIds.rotation_fix_panel);
			rotationFixPanel.setClickable(true);
			rotationFixPanel.setEnabled(true);

			rotationFixController = new RotationFixController(this);
		}

		rotationFixController.show();
		rotationFixPanel.setVisibility(View.VISIBLE);
	}

	final boolean isRotationFixShown() {
		return this.rotationFixPanel != null
				&& this.rotationFixPanel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides the panel; true applies the chosen fix through applyAndHide, false discards it through
	 * hide. The controller's answer is returned, and false if the panel was never shown.
	 */
	final boolean hideRotationFix(final boolean b) {
		boolean hide;
		if (rotationFixPanel != null) {
			rotationFixPanel.setVisibility(View.GONE);
			if (b) {
				hide = rotationFixController.applyAndHide();
			} else {
				hide = rotationFixController.hide();
			}
		} else {
			hide = false;
		}
		return hide;
	}

	/**
	 * Shows finished over total: 3 thumbnails and 1 pending job give 2 / 3; during a capture both
	 * counts gain one, so 3 thumbnails and 1 job give 2 / 4. Pending is capped at the total so the
	 * finished count is never negative.
	 */
	final void updateProgress() {
		if (progressText != null) {
			synchronized (pendingJobs) {
				pendingCount = pendingJobs.size() + (takingPicture ? 1 : 0);
			}
			totalCount = thumbnailAdapter.getCount()
					+ (takingPicture ? 1 : 0);
			pendingCount = Math.min(pendingCount, totalCount);
			progressText.setText(String.format("%d / %d", totalCount
					- pendingCount, totalCount));
		}
		if (progressBar != null) {
			progressBar.setMax(totalCount);
			progressBar.setProgress(totalCount - pendingCount);
			progressBar.setSecondaryProgress(totalCount - pendingCount);
			progressBar.setVisibility(View.VISIBLE);
			Log.d(TAG, "progressbar: " + totalCount + ", " + pendingCount);
		}
	}

	/**
	 * Done is offered only once at least one thumbnail exists.
	 */
	final void updateDoneButton() {
		if (thumbnailAdapter.getCount() > 0) {
			doneButton.setVisibility(View.VISIBLE);
		} else {
			doneButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		// The preview is stopped before the camera is released.
		if (cameraDevice != null) {
			Log.d(TAG,
					"before StopPreview ============================================");
			cameraDevice.stopPreview();
			Log.d(TAG,
					"after setPreviewCallback ============================================");
		}
		// The camera is always released on pause and reopened in onResume, since other apps need
		// it.
		releaseCamera();
		paused = true;
		super.onPause();
		orientationListener.disable();
		if (sensorRegistered) {
			sensorManager.unregisterListener(sensorListener);
			sensorRegistered = false;
		}
		if (locationTracker != null) {
			locationTracker.setEnabled(false);
		}
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
		// Cleanup on stop runs only when the activity is really finishing, not when it is just
		// hidden.
		if (isFinishing()) {
			cleanup();
		}
	}

	/**
	 * Done means no capture in progress and either no pending save jobs or no thumbnails at all.
	 */
	private boolean allJobsDone() {
		synchronized (pendingJobs) {
			return (pendingJobs.isEmpty() || thumbnailAdapter.getCount() == 0)
					&& !takingPicture;
		}
	}

	/**
	 * Marks the activity cleaned up and calls ActivityCleaner. If saves are still running it sets
	 * cleanupPending, so onJobFinished calls this again later; it is also reached from
	 * saveAndFinish, onStop and onDestroy, so repeated calls occur.
	 */
	private void cleanup() {
		Log.d(TAG, "cleanup()");
		cleanedUp = true;
		ActivityCleaner.cleanUp(this);
		if (!allJobsDone()) {
			cleanupPending = true;
		}
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart()");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume!!!");
		super.onResume();
		paused = false;
		try {
			// After onPause the camera is null and is reopened and handed back to the preview; if
			// it is still open, only the preview restarts and pending release and exit flags are
			// cleared.
			if (cameraDevice == null) {
				openCamera();
				if (cameraDevice != null && cameraPreview != null) {
					cameraPreview.setCamera(cameraDevice, cameraParameters);
				}
			} else {
				cameraDevice.startPreview();
				releaseCameraPending = false;
				exitRequested = false;
			}
			// Nothing more can start without a camera and preview, for example when onCreate could
			// not open one.
			if (this.cameraDevice == null || this.cameraPreview == null) {
				return;
			}

			thumbnailCounter.setCount(thumbnailAdapter.getCount());
			orientationListener.enable();
			cameraPreview.restartPreview(getDisplayOrientation(getDisplayRotation()));
		} catch (Exception ex) {
			Log.e(TAG, "onResume() error starting preview", ex);
			showErrorMessage(MenuIds.preview_error);
		}
		try {
			// start location and accelerometer
			final Sensor defaultSensor = sensorManager
					.getDefaultSensor(1);
			this.sensorRegistered = this.sensorManager.registerListener(
					this.sensorListener, defaultSensor, 2);

			getContentResolver();
			boolean enabled = RecordLocationPreference.isRecordingLocationEnabled(preferenceRouter);
			locationTracker.setEnabled(enabled);
		} catch (Exception ex2) {
			Log.e(TAG, "onResume() error starting location", ex2);
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy!!!");
		super.onDestroy();
		cleanup();
	}

	/**
	 * Starts one capture unless the camera is missing, a capture is running, the activity is
	 * cleaned up or leaving, or the shot limit is reached. In auto or macro focus it asks for
	 * autofocus and returns, leaving the capture to AutoFocusListener; if that request throws, it
	 * captures at once.
	 */
	public void onSnapClick(final View view) {
		if (cameraDevice == null) {
			// camera failed to initialize
			return;
		}
		if (takingPicture) {
			return;
		}
		if (cleanedUp) {
			// camera is being cleaned up
			return;
		}
		if (exitRequested) {
			return;
		}
		if (pictureCount >= 2) {
			return;
		}
		// Set before autofocus so a second tap during focusing is ignored.
		takingPicture = true;
		iconContainer.setRotateChildrenEnabled(false);
		final Camera.Parameters parameters = cameraDevice.getParameters();
		String focusMode;
		if (parameters == null) {
			focusMode = null;
		} else {
			focusMode = parameters.getFocusMode();
		}
		if ("auto".equals(focusMode) || "macro".equals(focusMode)) {
			try {
				cameraDevice.autoFocus(autoFocusCallback);
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		takePicture();
	}

	public final void takePicture() {
		takePictureWithRotation(true, 0);
	}

	/**
	 * Sets the JPEG rotation and location on the camera, records the rotation for the thumbnail
	 * and save task, and starts the capture; b shows the spinner and n adds extra degrees.
	 */
	public final void takePictureWithRotation(final boolean b,
			final int n) {
		Log.d(TAG,
				new StringBuilder()
						.append("takePicture")
						.append(
								(this.rotationFix != 0) ? (" rotationFix= " + this.rotationFix)
										: "")
						.append((n != 0) ? (" rotateDegrees= " + n) : "")
						.append(this.reverseRotation ? " reverseRotation=true"
								: "").toString());
		iconContainer.setRotateChildrenEnabled(false);
		synchronized (captureLock) {
			// Camera mount plus extra degrees, mirrored as 360 minus it when reverse rotation is
			// on.
			int n2 = (getCameraOrientation() + n) % 360;
			if (reverseRotation) {
				n2 = 360 - n2;
			}
			int n3;
			// Back camera without reverse, or front camera with reverse, adds the device
			// orientation: mount 90 and orientation 90 give 180. The other cases subtract it:
			// mount 270 and orientation 90 give (270 - 90 + 360) % 360 = 180.
			if ((useBackCamera && !reverseRotation)
					|| (!useBackCamera && reverseRotation)) {
				n3 = (realtimeOrientation + n2) % 360;
			} else {
				n3 = (n2 - realtimeOrientation + 360) % 360;
			}
			Log.d(TAG, "setting camera rotation=" + n3 + " cameraOrientation="
					+ n2 + " realtimeOrientation=" + realtimeOrientation);
			try {
				cameraParameters.setRotation(n3);
			} catch (Exception ex) {
				Log.e(TAG, "Error setting rotation parameter", ex);
			}
			// GPS data is set from the latest fix when location is enabled and removed otherwise,
			// so an earlier shot's position is never carried over.
			if (recordLocation) {
				lastLocation = locationTracker.getLocation();
				DisplayUtil.setGpsData(cameraParameters, lastLocation);
				if (lastLocation != null) {
					Log.d(TAG,
							"gps location, latitude: "
									+ lastLocation.getLatitude()
									+ " longitude: "
									+ lastLocation.getLongitude());
				} else {
					Log.d(TAG, "no location info!");
				}
			} else {
				cameraParameters.removeGpsData();
				Log.d(TAG, "location disabled");
			}
			try {
				cameraDevice.setParameters(cameraParameters);
			} catch (Exception ex2) {
				Log.e(TAG, "Error setting location parameters", ex2);
			}
			// Thumbnail rotation is device orientation plus display rotation minus the extra
			// degrees, plus 90 in portrait: orientation 0 on display 0 in portrait gives 90.
			this.rotation = (realtimeOrientation + getDisplayRotation()) % 360;
			this.rotation = (this.rotation - n) % 360;
			if (!landscape) {
				this.rotation = (this.rotation + 90) % 360;
			}
			this.takingPicture = true;
			if (b) {
				showSpinner();
			}
			// Only shutter and JPEG callbacks are given; raw and postview are null. On failure the
			// capture state is rolled back so the user can try again.
			try {
				cameraDevice.takePicture((Camera.ShutterCallback) this, (Camera.PictureCallback) null,
						(Camera.PictureCallback) null, (Camera.PictureCallback) this);
			} catch (Exception ex3) {
				ex3.printStackTrace();
				this.takingPicture = false;
				iconContainer.setRotateChildrenEnabled(true);
				hideSpinner();
			}
			Log.d(TAG, "takePicture started");
		}
	}

	@Override
	public void onShutter() {
	}

	/**
	 * Handles the JPEG from a capture: adjusts the EXIF rotation by the rotation fix, makes a
	 * thumbnail, then either gives it to bitmapCallback or adds it to the dock and starts a save
	 * job.
	 */
	@Override
	public void onPictureTaken(final byte[] array, final Camera camera) {
		Log.d(TAG, "onPictureTaken");
		iconContainer.setRotateChildrenEnabled(true);

		try {
			final Camera.Parameters parameters = cameraDevice.getParameters();
			String mode;
			if (parameters == null) {
				mode = null;
			} else {
				mode = parameters.getFocusMode();
			}
			// Autofocus is cancelled unless the camera uses continuous picture focus.
			if (!"continuous-picture".equals(mode)) {
				cameraDevice.cancelAutoFocus();
			}
		} catch (Exception ex) {
			Log.e(TAG, "Error canceling autofocus", ex);
		}
		if (array == null) {
			// data is null, probably out of memory
			Log.e(TAG, "onPictureTaken - data is null, probably OOM");
			takingPicture = false;
			showErrorMessage(MenuIds.picture_error);
		} else {
			long currentTimeMillis = System.currentTimeMillis();
			Bitmap originalThumbnail = null;

			Log.d(TAG, "onPictureTaken - before exif");
			// try to get the pre-set exif
			int jpegRotation = ExifHelper.getJpegOrientation(array);
			Log.d(TAG, "onPictureTaken - exif rotation=" + jpegRotation);
			Log.d(TAG, "lastOrientation=" + lastOrientation
					+ " displayRotation=" + getDisplayRotation());

			Log.d(TAG, String.format(
					"original exif rotation: %d rotationFix: %d",
					jpegRotation, rotationFix));

			// Back camera subtracts the fix and front camera adds it: EXIF 90 with fix 90 gives 0
			// on the back camera and 180 on the front.
			if (useBackCamera) {
				jpegRotation = (jpegRotation - rotationFix + 360) % 360;
			} else {
				jpegRotation = (jpegRotation + rotationFix) % 360;
			}

			// if extra rotation then need to consider rotation again
			if (extraRotation != 0) {
				rotation = (rotation + extraRotation) % 360;
			}

			originalThumbnail = ImageUtil.generateThumbnail(array, isSquare,
					jpegRotation, rotation, !useBackCamera);
			Log.d(TAG, new StringBuilder().append("originalThumbnail: ")
					.append(originalThumbnail == null).toString());

			Bitmap thumbnailBitmap;
			// Non-square mode crops the dock thumbnail to a square, while the animation uses the
			// uncropped one.
			if (isSquare) {
				thumbnailBitmap = originalThumbnail;
			} else {
				thumbnailBitmap = ImageUtil.cropToSquare(originalThumbnail);
			}

			// With a bitmap callback the shot is not saved: the thumbnail is handed over, the
			// preview restarts and the capture counts as finished.
			if (bitmapCallback != null) {
				bitmapCallback.onBitmap(thumbnailBitmap);
				cameraDevice.startPreview();
				hideSpinner();
				synchronized (captureLock) {
					takingPicture = false;
				}
				onJobFinished();
			} else {
				if (originalThumbnail == null) {
					// need to show error message
					showErrorMessage(MenuIds.picture_error);
				}
				Log.d(TAG, "generateThumbnail takes: "
						+ (System.currentTimeMillis() - currentTimeMillis));

				// Scrolls to the start because the new thumbnail becomes item 0.
				if (Build.VERSION.SDK_INT >= 8) {
					thumbnailGrid.smoothScrollToPosition(0);
				} else {
					thumbnailGrid.setSelection(0);
					thumbnailGrid.scrollTo(0, 0);
					thumbnailAdapter.setSelectedPosition(0);
				}
				animateThumbnail(originalThumbnail);
				thumbnailAdapter.setHighlightFirst(true);
				thumbnailAdapter.setSelectedPosition(0);
				// The returned id keys the save job and ties the finished file back to its
				// thumbnail.
				final long id = thumbnailAdapter
						.addThumbnail(thumbnailBitmap);

				final SaveImageTask task = new SaveImageTask(this, array,
						thumbnailAdapter, id, rotateEnabled, rotation,
						rotationFix);
				Log.d(TAG, "ready to add job id: " + id);
				// The job is registered before it starts so allJobsDone cannot report done before
				// the job is known.
				synchronized (pendingJobs) {
					pendingJobs.put(id, task);
					Log.d(TAG, "added job id: " + id);
					Log.d(TAG, "number of outstanding jobs=" + pendingJobs.size() + "=================================");
					final StringBuffer sb = new StringBuffer();
					for (final Long value : (Set<Long>) pendingJobs.keySet()) {
						sb.append(value).append(" ");
					}
					Log.d(TAG, "job ids: " + sb.toString());
				}
				task.execute(new Void[0]);
				// After cleanup the camera is no longer used, so the preview is not restarted.
				if (cameraDevice != null && !cleanedUp) {
					try {
						cameraDevice.startPreview();
					} catch (Exception ex2) {
						Log.e(TAG, "Error restarting preview");
					}
				}
				if (pictureCount < 2) {
					hideSpinner();
				}
				synchronized (captureLock) {
					takingPicture = false;
				}
				return;
			}
		}
	}

	/**
	 * Flies a copy of the new photo from full screen into the dock. When the grid is visible it
	 * shrinks to the grid width and moves to the grid; otherwise it shrinks to nothing toward the
	 * centre of the thumbnail counter, fading to 30 percent over 200 ms.
	 */
	private void animateThumbnail(final Bitmap bitmap) {
		if (bitmap != null) {
			final int[] array = new int[2];
			thumbnailCounter.getLocationOnScreen(array);
			final int n = array[0] + thumbnailCounter.getWidth() / 2;
			final int n2 = array[1] + thumbnailCounter.getHeight() / 2;
			Log.d(TAG, "dockIcon x: " + array[0] + " y: " + array[1]);
			final ImageView imageView = new ImageView(this);
			Log.d(TAG, new StringBuilder().append("origianlThumbnail0 : ")
					.append(bitmap == null).append(" uiRotation: ")
					.append(getUIRotation()).toString());
			// Turned back by the UI rotation so the image appears upright as the user sees the
			// screen.
			final Bitmap origianlThumbnail = ImageUtil.rotateBitmapRecycling(bitmap,
					-getUIRotation(), false);
			Log.d(TAG,
					new StringBuilder()
							.append("origianlThumbnail1 : ")
							.append(origianlThumbnail == null)
							.append(" uiRotation: ").append(getUIRotation())
							.toString());
			imageView.setImageBitmap(origianlThumbnail);
			int n3;
			int n4;
			// Fits the image to the screen's short side: in portrait a 400x300 bitmap on a
			// 1080-wide screen becomes 1080 by 810.
			if (landscape) {
				n3 = screenHeight;
				n4 = (int) ((double) n3 / origianlThumbnail.getHeight() * origianlThumbnail
						.getWidth());
			} else {
				n4 = screenWidth;
				n3 = (int) ((double) (origianlThumbnail.getHeight() * n4) / origianlThumbnail.getWidth());
			}
			Log.d(TAG, "screen size: " + screenWidth + "x" + screenHeight);
			Log.d(TAG, "imageview size: " + n4 + "x" + n3);
			Log.d(TAG, "image size: " + origianlThumbnail.getWidth() + "x"
					+ origianlThumbnail.getHeight());
			Log.d(TAG, "screen size: " + screenWidth + "x" + screenHeight);
			Log.d(TAG, "animation image size: " + n4 + "x" + n3);
			imageView
					.setLayoutParams(new RelativeLayout.LayoutParams(
							n4, n3));
			final int[] array2 = new int[2];
			imageView.getLocationOnScreen(array2);
			final int n5 = array2[0];
			final int n6 = array2[1];
			float n7;
			float n8;
			TranslateAnimation translateAnimation;
			ScaleAnimation scaleAnimation;
			if (thumbnailGrid.getVisibility() == View.VISIBLE) {
				final int width = thumbnailGrid.getWidth();
				final int[] array3 = new int[2];
				thumbnailGrid.getLocationOnScreen(array3);
				final int n9 = array3[0];
				final int n10 = array3[1];
				if (landscape) {
					final float n11 = width / (float) n4;
					n7 = (float) (n9 - n5);
					// Scale factor is grid width over image width; the vertical offset adds half
					// the size difference, scaled, to line the image up with the grid.
					n8 = n10 + (n4 - n3) / 2 * n11 - n6;
					translateAnimation = new TranslateAnimation(0.0f, n7, 0.0f, n8);
					scaleAnimation = new ScaleAnimation(1.0f, n11, 1.0f, n11, 0.5f, 0.5f);
				} else {
					// Portrait grid is rotated, so its width is matched against the image height,
					// and the horizontal target is offset by the grid width.
					final float n12 = width / (float) n3;
					n7 = n9 - width - n5 + (-n4 + n3) / 2 * n12;
					n8 = (float) (n10 - n6);
					translateAnimation = new TranslateAnimation(0.0f, n7, 0.0f, n8);
					scaleAnimation = new ScaleAnimation(1.0f, n12, 1.0f, n12, 0.5f, 0.5f);
				}
			} else {
				scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 0.5f, 0.5f);
				n7 = (float) (n - n5);
				n8 = (float) (n2 - n6);
				translateAnimation = new TranslateAnimation(0.0f, n7, 0.0f, n8);
			}
			final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
			scaleAnimation.setAnimationListener(
					(Animation.AnimationListener) new DockAnimationListener(
					this, imageView));
			// True makes the scale, move and fade share one interpolator, so they run together.
			final AnimationSet set = new AnimationSet(true);
			set.addAnimation((Animation) scaleAnimation);
			set.addAnimation((Animation) translateAnimation);
			set.addAnimation((Animation) alphaAnimation);
			set.setDuration(200);
			set.setRepeatCount(0);
			rootLayout.addView((View) imageView);
			imageView.startAnimation((Animation) set);
		}
	}

	/**
	 * Public Pictures directory plus a fixed subfolder from API 8, and a fixed external storage
	 * path before that.
	 */
	private static String getDefaultPhotoPath() {
		return Build.VERSION.SDK_INT >= 8 ? (Environment
				.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES).toString()
				+ File.separator + "EVERNOTE")
				: "/mnt/sdcard/Pictures/" + File.separator + "EVERNOTE";
	}

	/**
	 * Raw photos go to the raw directory when one was given, otherwise beside the normal photos.
	 */
	static File createRawPhotoFile() {
		return createPhotoFile((rawPhotoDirectory == null) ? photoDirectory
				: rawPhotoDirectory);
	}

	static File createPhotoFile() {
		return createPhotoFile(photoDirectory);
	}

	/**
	 * Names files by timestamp to the millisecond and creates missing parent directories; the file
	 * itself is not created here.
	 */
	private static File createPhotoFile(final String directory) {
		final String name = "IMG_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss.SSS").format(new Date())
				+ ".jpg";
		final File file = new File(directory);
		final File file2 = new File(file + "/" + name);
		if (!file2.getParentFile().exists()) {
			file2.getParentFile().mkdirs();
		}
		Log.d(TAG, "createPhotoFile=" + file2.getAbsolutePath());
		return file2;
	}

	/**
	 * Opens the preferred camera and falls back to the other facing, then to Camera.open(). Sets
	 * its preview angle and reads its parameters before buildIcons and setupZoom, which need them.
	 * On any exception an error is shown and the camera, possibly null, is still returned.
	 */
	private Camera openCamera() {
		Camera camera = null;
		try {
			if (Build.VERSION.SDK_INT >= 10) {
				if (useBackCamera) {
					if (backCameraId != -1) {
						Log.d(TAG, "opening camera id: " + backCameraId);
						camera = Camera.open(backCameraId);
						currentCameraId = backCameraId;
					}
				} else if (frontCameraId != -1) {
					Log.d(TAG, "opening camera id: " + frontCameraId);
					camera = Camera.open(frontCameraId);
					currentCameraId = frontCameraId;
				}
				if (camera == null) {
					if (backCameraId != -1) {
						Log.d(TAG, "opening camera id: " + backCameraId);
						camera = Camera.open(backCameraId);
						currentCameraId = backCameraId;
						useBackCamera = true;
					}
					if (frontCameraId != -1) {
						Log.d(TAG, "opening camera id: " + frontCameraId);
						camera = Camera.open(frontCameraId);
						currentCameraId = frontCameraId;
						useBackCamera = false;
					}
				}
			}
			if (camera == null) {
				camera = Camera.open();
				currentCameraId = 0;
			}
			cameraDevice = camera;

			Log.d(TAG, "getDisplayRotation: " + getDisplayRotation()
					+ " getDisplayOrientation: "
					+ getDisplayOrientation(getDisplayRotation()));
			if (Build.VERSION.SDK_INT >= 8) {
				cameraDevice.setDisplayOrientation(getDisplayOrientation(getDisplayRotation()));
			}
			cameraParameters = camera.getParameters();
			buildIcons();
			Log.d(TAG, "calling zoom");
			setupZoom();
		} catch (final Exception e) {
			e.printStackTrace();
			showErrorMessage(MenuIds.open_camera_error);
		}
		return camera;
	}

	/**
	 * Clears the capture state first, then cancels autofocus and releases the camera in separate
	 * try blocks, so a failing cancel does not stop the release; the preview is detached from the
	 * released camera.
	 */
	private void releaseCamera() {
		takingPicture = false;
		hideSpinner();
		if (cameraDevice != null) {
			Log.d(TAG,
					"before camera.release() ============================================");
			try {
				cameraDevice.cancelAutoFocus();
			} catch (Exception ex) {
				Log.e(TAG, "Error while cancelling autofocus", ex);
			}
			try {
				cameraDevice.release();
			} catch (Exception ex2) {
				Log.e(TAG, "Error while releasing camera", ex2);
			}
			Log.d(TAG,
					"after camera.release() ============================================");
			// allow GC
			cameraDevice = null;
			if (cameraPreview != null) {
				cameraPreview.setCamera(null, null);
			}
		}
	}

	/**
	 * Releases the current camera, flips facing when both exist, then reopens, which rebuilds
	 * icons and zoom for the new camera. The layout is redone because the new preview size may
	 * differ.
	 */
	final void switchCamera() {
		cameraDevice.stopPreview();
		releaseCamera();
		if (backCameraId != -1 && frontCameraId != -1) {
			useBackCamera = !useBackCamera;
		}
		openCamera();
		cameraPreview.setCamera(cameraDevice, cameraParameters);
		cameraPreview.restartPreview(getDisplayOrientation(getDisplayRotation()));
		layoutPreview();
	}

	private void showSpinner() {
		synchronized (spinner) {
			spinner.setVisibility(View.VISIBLE);
		}
		Log.d(TAG, "spinner shown ");
	}

	final void hideSpinner() {
		synchronized (spinner) {
			spinner.setVisibility(View.GONE);
		}
	}

	final void onSettingsHidden() {
		hasOpenIconMenu();
	}

	/**
	 * Dismissing the error dialog finishes the activity when no camera is open.
	 */
	final void handleActionClick() {
		overlay.setVisibility(View.GONE);
		if (cameraDevice == null) {
			finish();
		}
	}

	final void deleteImages(final ImageUtil.ImageSet set) {
		new DeleteImageTask(this).execute(set);
	}

	/**
	 * Runs when a job completes. Once none remain it finishes a pending exit, or releases the
	 * camera if that was deferred, and repeats a deferred cleanup.
	 */
	final void onJobFinished() {
		if (allJobsDone()) {
			if (exitRequested) {
				Log.d(TAG, "all job finished and should exit in bitmap worker");
				releaseCamera();
				saveAndFinish();
			} else if (releaseCameraPending) {
				Log.d(TAG,
						"all jobs finished releasing camera in bitmap worker");
				releaseCamera();
			}
			if (cleanupPending) {
				Log.d(TAG,
						"all jobs finished calling cleanup in bitmap worker");
				cleanup();
			}
		}
	}

	/**
	 * Public DCIM directory from API 8, and a fixed external storage path before that.
	 */
	private static String getDcimPath() {
		if (Build.VERSION.SDK_INT >= 8) {
			return Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM)
					.toString();
		}
		return "/mnt/sdcard/DCIM/";
	}

/**
 * One dock entry: its thumbnail bitmap, a numeric id, and the image set filled in when saving
 * finishes. Instances sort by id and travel through a Parcel, as the saved adapter items do.
 */
public static class ImageInfo implements Parcelable , Comparable {

    /**
     * Null until a save result is attached; saveAndFinish leaves out entries where it is still
     * null.
     */
    ImageUtil.ImageSet imageSet;

    public Long id;

    private Bitmap bitmap;

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final Long getId() {
        return id;
    }

    public final ImageUtil.ImageSet getImageSet() {
        return imageSet;
    }

    public final void setImageSet(ImageUtil.ImageSet imageSet) {
        this.imageSet = imageSet;
    }

    /**
     * Equal only when id, image set and bitmap all match; hashCode uses the same three fields.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ImageInfo imageInfo = (ImageInfo) o;

        if (id != null ? !id.equals(imageInfo.id) : imageInfo.id != null) {
            return false;
        }
        if (imageSet != null ? !imageSet.equals(imageInfo.imageSet)
                : imageInfo.imageSet != null) {
            return false;
        }
        if (bitmap != null ? !bitmap.equals(imageInfo.bitmap)
                : imageInfo.bitmap != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = imageSet != null ? imageSet.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (bitmap != null ? bitmap.hashCode() : 0);
        return result;
    }

    public ImageInfo(final ImageUtil.ImageSet imageSet, final Bitmap bitmap,
            final Long id) {
        this.imageSet = imageSet;
        this.id = id;
        this.bitmap = bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the image set, then the id, then the bitmap; CREATOR must read them back in this
     * order, and id and bitmap must be non-null.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeParcelable(imageSet, 0);
        parcel.writeLong(id.longValue());
        bitmap.writeToParcel(parcel, 0);
    }

    public static final Parcelable.Creator CREATOR = new ImageInfoCreator();

    @Override
    public int compareTo(Object another) {
        return compareById((ImageInfo) another);
    }

    /**
     * Ascending by id, and a null argument compares as equal.
     */
    private int compareById(ImageInfo another) {
        return (another == null) ? 0 : Double.compare(id.longValue(), another.getId().longValue());
    }

}

}
