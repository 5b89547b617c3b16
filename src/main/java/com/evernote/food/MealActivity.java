package com.evernote.food;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.android.multishotcamera.ImageUtil.ImageSet;
import com.evernote.android.multishotcamera.ImageUtil.ImageSize;
import com.evernote.android.multishotcamera.ImageUtil.Thumbnail;
import com.evernote.android.multishotcamera.MultiShotCameraActivity;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.DirtyState;
import com.evernote.client.dao2.LocalTag;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.TagDao;
import com.evernote.client.device.CameraSupport;
import com.evernote.client.session.LoginInfo;
import com.evernote.edam.type.PrivilegeLevel;
import com.evernote.food.dao.CustomPlace;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDao;
import com.evernote.food.dao.MealDatabase;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.meal.MealGalleryAdapter;
import com.evernote.food.photo.ParcelablePoint;
import com.evernote.food.photo.PhotoProcessorService;
import com.evernote.food.photo.PhotoService;
import com.evernote.food.photo.PhotoSizer;
import com.evernote.food.photo.PhotoStore;
import com.evernote.food.photo.ResizeMode;
import com.evernote.food.photo.SelectPhotosActivity;
import com.evernote.food.sync.FoodSyncTracker;
import com.evernote.ui.ResultCallbacks;
import com.evernote.ui.TagEditActivity;
import com.evernote.ui.TwoWayScrollView;
import com.evernote.ui.food.MealSaver;
import com.evernote.ui.food.StorageHelper;
import com.evernote.ui.widget.SquareLinearLayout;
import com.evernote.util.AppRegistry;
import com.evernote.util.Cuisine;
import com.evernote.util.CuisineManager;
import com.evernote.util.FileUtils;
import com.evernote.util.MarketUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.SyncUtils;
import com.evernote.util.UIUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.mobeta.android.dslv.DragVerticalLinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Screen for viewing and editing a single meal: photos, title, place, cuisine, date and time, tags, notes and related notes.
 */
public class MealActivity extends SherlockMapActivity implements AddressCallback, ResultCallbacks {

  /** Photo gallery at the top **/
  ViewPager photoGallery;

  /** Shadow beneath the photo gallery */
  private View photoGalleryShadow;

  /** The layout that holds all photo list elements, so that they can be hidden when not needed. */
  private View photosLayout;

  /** Page indicators underneath the photo gallery */
  private ViewGroup photoDotsLayout;

  /** Small textview for photo locator */
  private TextView photoDotsText;

  /** Dot showing active photo location in gallery */
  private View bigDotView;

  /** Dot showing inactive photo location in gallery */
  private View smallDotView;

  /** Text box with place name */
  private TextView placeText;

  /** Icon for cuisine */
  private TextView cuisineIconText;

  /** The cuisine text label. */
  private TextView cuisineText;

  /** Text listing the meal's tags. */
  private TextView tagsText;

  /**
   * Meal title
   */
  EditText titleEdit;

  /** user meal notes */
  private EditText mealNotesEdit;

  /** A list allowing photo re-ordering, removal and captions. Distinct from {@code photoGallery} */
  DragVerticalLinearLayout draggablePhotoList;

  /** Adapter for the listed photos. */
  MealPhotoAdapter photoListAdapter;

  /**
   * Tip indicating that photos can be re-ordered.
   */
  View reorderImageTip;

  private LinearLayout relatedNotesLayout;
  private LinearLayout relatedNotesList;

  /** Shown when loading photos. */
  private View progressContainer;

  /** Spinning progress indicator. */
  private View progressSpinner;

  /** The UI container which holds widgets such as Title and Location. */
  private ViewGroup attributesContainer;

  /** The UI container which holds widgets such as Date and Time. */
  private ViewGroup detailsContainer;

  /** The popup bubble currently shown. */
  ViewGroup popupBubble;
  private ViewGroup popupContainer;

  /**
   * A view that appears under the title edit text to present local validation errors.
   */
  TextView titleErrorPopup;

  /** Receives sync status events. */
  MealContentSyncListener syncListener;

  /** Syncs the meal before running an action such as share or email. */
  SyncAndRun mealSaver;

  /** Set when the meal location was taken from a photo's EXIF data. */
  private boolean locationFromImage;

  /** Photo size setting, read when the activity is created. */
  private com.evernote.food.photo.ResizeMode photoSize;

  /** Tracks whether the draggable photo list is currently filled. */
  private boolean photoListFilled;

  /** Account of the current user. */
  private AccountInfo accountInfo;

  /** Login of the current user. */
  private LoginInfo loginInfo;

  /** Database session for meal data. */
  MealDatabase mealDaoSession;

  /** Looks up notes by id. */
  MealDao noteDao;

  /**
   * True when the activity was started without a note id.
   */
  private boolean newMeal;

  /**
   * Loads the meal in the background and runs queued actions once it is loaded.
   */
  private MealLoadTask mealLoader;

  /** Represents and tracks the loading of notes that are related to the current meal. */
  RelatedNotesLoader relatedNotesLoader;

  /** Cuisines by id. */
  private Map cuisineCache;

  /** Set when the meal's created time came from the user or from a loaded note. */
  private boolean hasCreatedTime;

  /** Set when the meal's location came from the user or from a loaded note. */
  private boolean hasLocation;

  /** Connection to the photo processing service. */
  private PhotoServiceConnection photoProcessorConnection;

  /** Allows for asynchronous resizing of photos. */
  volatile PhotoService photoProcessor;

  /** Progress screen shown when reading many photos. */
  ProgressDialog progressDialog;

  /** The Calendar associated with the UI widgets. */
  private Calendar mealCalendar;

  /** The file where the camera should write a snapshot. */
  private Uri photoFileUri;

  /** Used to detect 'new' photos returned from snapshot. */
  private long lastPicId;

  /** Used to detect 'new' photos returned from snapshot. */
  private long lastPicDateTaken;

  /**
   * Adapter for the photo gallery.
   */
  MealGalleryAdapter photoGalleryAdapter;

  /** The meal being edited; null until it is loaded. */
  Meal meal;

  /**
   * Saves meal data from the UI back into the DB.
   */
  MealSaver mealSaverTask;

  private PhotoStore photoProcessorSettings;

  private final int REQUEST_PHOTO_ELEMENT = 0;

  /** Photo whose action dialog is shown. */
  private MealPhoto pendingPhoto;

  private final int DIALOG_TIME_PICKER = 1;

  /* state of the first use popup bubble */
  private static final int POPUP_NONE = 0;

  /**
   * Take-photo bubble shown on first use.
   */
  private static final int POPUP_PHOTOS = 1;

  /**
   * Bubble shown when taking photos is unavailable.
   */
  private static final int POPUP_DISABLED = 3;

  private int popupState = POPUP_NONE;

  PhotoCaptionBinder photoCaptionSaver;

  /** 0 when stopped, 1 when started, 2 when resumed. */
  private int resumeState = 0;

  /**
   * Starts from the auto-title preference, and is switched off for good once the user sets a
   * custom title.
   */
  boolean useDefaultTitle;

  /**
   * Set when the generated title should be shown in the title box.
   */
  private boolean titleChanged;

  /** The generated title last put on the meal. */
  private String lastDefaultTitle;

  /** When set, a photo will automatically be saved to the public gallery as well. */
  boolean addToGallery;

  /** Names of the meal's tags. */
  ArrayList<String> tagNames = new ArrayList<String>();

  boolean returnedFromMeal;

  /** Handler of the UI thread. */
  Handler handler = new Handler();

  private TextView mapAddressText;

  /** Map showing the meal location. */
  private MapView mapView;

  private TextView dateText;

  private TextView timeText;

  private ImageView noPhotosImage;

  /** Container for the image gallery that maintains a square shape */
  SquareLinearLayout squareGalleryContainer;

  /** The container which the user can scroll up/down. */
  TwoWayScrollView scrollView;

  /** Container around the map. */
  View mapContainer;

  /** Set once cleanup has run. */
  boolean cleanedUp;

  /** Set while waiting for the result of a started activity. */
  private boolean waitingForResult;

  /**
   * Unsaved edits are saved immediately with a completion listener. If nothing is unsaved but a
   * sync is still pending, only a sync is started.
   */
  private void autoSaveOnStop() {
    MealSaver saver = mealSaverTask;
    if (saver != null) {
      if (saver.isDirty()) {
        saveNowWithListener(saver);
      } else if (saver.hasPendingChanges()) {
        SyncUtils.syncWithDefaults(getApplicationContext());
      }
    }
  }

  private void saveNowWithListener(MealSaver saver) {
    saver.addListener(new DownloadCompleteListener(this, saver));
    saver.saveNow(false);
  }

  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without mounted storage the activity stops setting up here, so no views or loaders exist
    // after this return.
    if (!StorageHelper.ensureStorageMounted(this, savedInstanceState == null)) {
      return;
    }
    SplashActivity.show(this, savedInstanceState);

    AccountManager2 am = AccountManager2.getInstance();
    accountInfo = am.getAccountInfo();
    if (accountInfo == null) {
      Log.e("MealActivity", "Account Info is null!");
      finish();
      return;
    }

    loginInfo = accountInfo.getLoginInfo();
    if (loginInfo == null) {
      Log.e("MealActivity", "Login Info is null!");
      finish();
      return;
    }

    // Customize the window.
    Window window = getWindow();
    if (window != null) {
      window.setFormat(PixelFormat.RGBA_8888);
      // The background bitmap is tiled in both directions so it fills any window size.
      BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.app_background);
      bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      window.setBackgroundDrawable(bd);
    }

    setContentView(R.layout.meal);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.topbarbg);
    bd.setTileModeX(Shader.TileMode.REPEAT);
    actionBar.setBackgroundDrawable(bd);

    LayoutInflater vi = getLayoutInflater();

    scrollView = (TwoWayScrollView) findViewById(R.id.main_layout);
    scrollView.setScrollListener(this);

    attributesContainer = (ViewGroup) findViewById(R.id.attributes_container);
    titleErrorPopup = (TextView) attributesContainer.findViewById(R.id.title_error_popup);
    detailsContainer = (ViewGroup) findViewById(R.id.details_container);
    mapContainer = findViewById(R.id.meal_map_container);
    mapView = (MapView) findViewById(R.id.meal_map_view);
    mapAddressText = (TextView) findViewById(R.id.meal_map_address);
    dateText = (TextView) findViewById(R.id.meal_date_spinner);
    timeText = (TextView) findViewById(R.id.meal_time_spinner);
    // If there are no photos we get the photo placeholder graphic in the gallery
    noPhotosImage = (ImageView) findViewById(R.id.no_photos);
    squareGalleryContainer = (SquareLinearLayout) findViewById(R.id.square_gallery_container);
    photoGallery = (ViewPager) findViewById(R.id.photo_gallery);
    photoGalleryShadow = findViewById(R.id.photo_gallery_shadow);
    photoDotsLayout = (ViewGroup) findViewById(R.id.photoDotsLayout);
    photoDotsText = (TextView) findViewById(R.id.photoDotsText);
    // The dots are inflated with the layout as parent but not attached, so their layout
    // parameters, including margins, are available to dotsFitWidth.
    bigDotView = vi.inflate(R.layout.food_gallery_bigdot, photoDotsLayout, false);
    smallDotView = vi.inflate(R.layout.food_gallery_smalldot, photoDotsLayout, false);
    progressContainer = findViewById(R.id.progress_container);
    progressSpinner = findViewById(R.id.progress_spinner);
    placeText = (TextView) findViewById(R.id.place);
    cuisineIconText = (TextView) findViewById(R.id.cuisine_icon);
    cuisineText = (TextView) findViewById(R.id.cuisine);
    tagsText = (TextView) findViewById(R.id.tags);
    photosLayout = findViewById(R.id.photosLayout);
    reorderImageTip = findViewById(R.id.reorder_image_tip);
    titleEdit = (EditText) findViewById(R.id.title);
    mealNotesEdit = (EditText) findViewById(R.id.mealNotes);
    popupContainer = (ViewGroup) findViewById(R.id.popup_container);

    photoSize = AppPrefs.getImageSize(this);
    addToGallery = AppPrefs.isAddImagesToGallery(this);
    useDefaultTitle = AppPrefs.isEnableAutoTitle(this);

    // Setup views related to Related Notes
    relatedNotesLayout = (LinearLayout) findViewById(R.id.relatedNotesLayout);
    relatedNotesList = (LinearLayout) findViewById(R.id.related_notes_list);

    final Bundle extras = getIntent().getExtras();
    // Only an intent carrying a note id opens an existing meal. That case shows the spinner until
    // the meal is populated. Without the extra, a new meal starts with the gallery and map hidden.
    if (extras != null && extras.containsKey("com.evernote.food.note_id")) {
      newMeal = false;
      showProgress();
    } else {
      newMeal = true;
      setTitle(R.string.new_meal);

      // for the "new meal" case, we won't have any photos, so hide
      // the gallery container
      squareGalleryContainer.setVisibility(View.GONE);
      mapContainer.setVisibility(View.GONE);
    }
    syncListener = new MealContentSyncListener(this);
    FoodSyncTracker.getInstance().addListener(syncListener);

    // restore the calendar the user was last editing
    if ((savedInstanceState != null) && (savedInstanceState.containsKey("SI_MEAL_CALENDAR")))
      mealCalendar = (Calendar) savedInstanceState.getSerializable("SI_MEAL_CALENDAR");

    mealLoader = new MealLoadTask(this);

    // queue DB update and let activity start
    mealLoader.queueAction(new PopulateMealRunnable(this));
    // From Honeycomb on, AsyncTask.execute runs tasks one at a time. The thread-pool executor lets
    // the meal load run alongside other tasks.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      mealLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, savedInstanceState);
    else
      mealLoader.execute(savedInstanceState);

    // bind to the photo processing service
    photoProcessorConnection = new PhotoServiceConnection(this);

    // BIND_AUTO_CREATE starts the photo service if it is not already running. photoProcessor stays
    // null until the connection reports the service.
    boolean bindResult = bindService(new Intent(getApplicationContext(), PhotoProcessorService.class), photoProcessorConnection, Context.BIND_AUTO_CREATE);
    Log.d("MealActivity", "bindResult=" + bindResult + "   ======================================");
  }

  @Override
  public void onStart() {
    super.onStart();
    Log.d("MealActivity", "onStart() =====================================");
    resumeState = 1;
    waitingForResult = false;
    // After returning from another screen, the list is filled again if it was cleared while
    // stopped.
    if (returnedFromMeal) {
      if (photoGallery != null)
        photoGallery.setOffscreenPageLimit(2);
      if (!photoListFilled && meal != null) {
        fillPhotoList();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    resumeState = 2;
    // Login info is read again if it is missing, then stored in the account store on every resume.
    if (loginInfo == null) {
      AccountInfo currentAccount = AccountManager2.getInstance().getAccountInfo();
      loginInfo = currentAccount != null ? currentAccount.getLoginInfo() : null;
    }
    if (loginInfo != null) {
      AccountStore.getInstance().setLoginInfo(loginInfo);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    resumeState = 1;
  }

  @Override
  public void onStop() {
    super.onStop();

    Log.d("MealActivity", "onStop() =====================================");

    resumeState = 0;
    if (photoGallery != null)
      photoGallery.setOffscreenPageLimit(0);
    clearPhotoList();
    returnedFromMeal = true;

    // Only do this if we're not being re-launched or switching tabs.
    if (isFinishing())
      cleanup2();

    else if (!waitingForResult)
      autoSaveOnStop();
  }

  /**
   * Releases services, listeners, adapters and views once the activity is finishing.
   */
  private void cleanup2() {
    Log.d("MealActivity", "cleanup()");
    // cleanup2 is reached from both onStop and onDestroy. The flag makes the second call a no-op.
    if (!cleanedUp) {
      cleanedUp = true;
      if (progressDialog == null) // while photos are being added, keep the service bound
        releaseServices();
      FoodSyncTracker.getInstance().removeListener(syncListener);

      if (mealLoader != null) {
        mealLoader.cancel(true);
        mealLoader = null;
      }
      if (photoGalleryAdapter != null) {
        photoGalleryAdapter.releaseViews();
        photoGalleryAdapter = null;
      }
      if (relatedNotesLoader != null)
        relatedNotesLoader.cancel();
      if (draggablePhotoList != null)
        clearPhotoList();
      if (scrollView != null) {
        UIUtils.removeViewTree(scrollView); // unlink drawables + views
        scrollView.removeAllViews();
        photoGallery.setAdapter((android.support.v4.view.PagerAdapter) null);
      }
      photoCaptionSaver = null; // cleanup
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    cleanup2();
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Hands the meal saver a listener that finishes its work with the application context, and unbinds from the photo service.
   */
  final void releaseServices() {
    // The saver gets a listener holding the application context rather than this activity, and the
    // field is cleared so this activity no longer drives it.
    if (mealSaverTask != null) {
      MealSaver saver = mealSaverTask;
      Context applicationContext = getApplicationContext();
      NetworkRetryRunnable retryRunnable = new NetworkRetryRunnable(this, saver, applicationContext);
      mealSaverTask.setCallback(retryRunnable);
      
      mealSaverTask = null;
    }

    try {
      // Unbinding only happens while both references are set, and both are nulled afterwards, so a
      // second call does nothing. Any unbind exception is logged and ignored.
      if (photoProcessor != null && photoProcessorConnection != null) {
        unbindService(photoProcessorConnection);
        photoProcessor = null;
        photoProcessorConnection = null;
      }
    } catch (Exception ex) {
      Log.w("MealActivity", "Error unbinding from the service", ex);
    }
  }

  /***
   * Retrieves the stored meal based on the note id from the bundle, or creates a new meal if none exists.
   * 
   * @param savedInstanceState
   * @return false if initialization failed and the activity is finishing.
   */
  boolean initializeMeal(final Bundle savedInstanceState) {
    try {
      PhotoStore.initStorage(this);
      // Any failure while opening the database or the cuisine map finishes the activity, and the
      // caller gets false.
      mealDaoSession = (MealDatabase) AndroidClientDaoProvider.forAccount(loginInfo);
      noteDao = mealDaoSession.getTagDao2();
      photoCaptionSaver = new PhotoCaptionBinder(mealDaoSession, this);
      cuisineCache = CuisineManager.getCuisines();
    } catch (Exception ex) {
      Log.e("MealActivity", "Error initializing ", ex);
      finish();
      return false;
    }

    Meal.initTemplates(this);

    PhotoStore.initStorage(this);
    photoProcessorSettings = new PhotoStore();

    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("SI_PHOTO_FILE_URI"))
        photoFileUri = savedInstanceState.getParcelable("SI_PHOTO_FILE_URI");
      loadMealFromBundle(savedInstanceState);
    } else {
      loadMealFromBundle(getIntent().getExtras());
    }
    initMealCalendar();

    return true;
  }

  final void populateMeal() {
    if (meal.hasMealId()) {
      setTitle(R.string.meal);
      Log.d("MealActivity", "opening mealid=" + meal.getMealId() + " noteid=" + meal.getNoteId());
    } else {
      setTitle(R.string.new_meal);
    }

    if (useDefaultTitle) {
      final String defaultTitle = defaultMealTitle();
      // Auto-titling stays on only while the stored title is empty or still equals the generated
      // one. For an already saved meal, titleChanged makes the generated title show in the edit
      // box. A custom title switches auto-titling off for the rest of this screen.
      if (!meal.hasTitle() || meal.getTitle().equals(defaultTitle)) {
        titleChanged = meal.hasMealId();
      } else {
        // if the user has set a custom title, then we cut off auto-titling from here on. it's a one-way trip.
        useDefaultTitle = false;
      }
    }
    bindTagsClick();
    bindPlaceClick();
    bindCuisineClick();
    initPhotoGallery();
    initDraggablePhotoList();
    fillPhotoList();
    bindDateTimeClicks();
    refreshDateTimeViews();
    updatePhotoVisibility();
    initMap();
    updatePhotoDots();

    // The stored title is shown when auto-titling is off, or when the generated title should be
    // visible for a saved meal.
    if (meal.hasTitle() && (!useDefaultTitle || titleChanged))
      titleEdit.setText(meal.getTitle());

    if (meal.getMetadata().hasPlaceName()) {
      placeText.setText(meal.getMetadata().getPlaceName());
    }

    if (meal.hasCuisineId())
      setCuisineFromMeal(new Cuisine(meal.getCuisineName(), meal.getCuisineId()));
    loadTags();
    // If we have notes, show the text
    if (meal.hasDescription() && meal.getDescription().trim().length() > 0) {
      mealNotesEdit.setText(meal.getDescription().trim());
    }
    bindTitleWatcher();
    bindNotesWatcher();
    updateMealTitle();
    loadRelatedNotes();
    attributesContainer.setVisibility(View.VISIBLE);
    detailsContainer.setVisibility(View.VISIBLE);
    hideProgress();
    showFirstRunPopup();
  }

  private void loadTags() {
    if (meal.hasTags()) {
      TagDao tagDao = mealDaoSession.getUserDao();
      // Tags are appended with ", " between names. Ids with no stored tag are skipped, and a
      // failing lookup is logged without stopping the other tags.
      for (long tid : (Set<Long>) meal.getTags()) {
        try {
          LocalTag tag = tagDao.findById(tid);
          if (tag != null) {
            tagNames.add(tag.getName());

            String delim = "";
            if (tagsText.getText().length() != 0)
              delim = ", ";
            tagsText.append(delim + tag.getName());
          }
        } catch (Exception e) {
          Log.e("MealActivity", "Error getting tag " + tid, e);
        }
      }
    }
  }

  private void loadMealFromBundle(final Bundle bundle) {
    if (bundle != null && bundle.containsKey("com.evernote.food.note_id")) {
      final long noteId = bundle.getLong("com.evernote.food.note_id");
      // Only positive note ids are looked up. The wait lets any save still in progress for this
      // note finish first, so the read returns current data.
      if (noteId > 0) {
        try {
          MealSaver.waitUntilMealFree(noteId);
          final ClientNote note = noteDao.getNoteById(noteId);
          // A note that is missing or not a Meal leaves meal null, which falls through to a new,
          // empty meal below.
          if (note != null && note instanceof Meal) {
            meal = (Meal) note;
            hasCreatedTime = true;
            // A location counts only when both latitude and longitude are present.
            hasLocation =
              meal.getMetadata().hasLatitude()
                && meal.getMetadata().hasLongitude();
          }
        } catch (Exception e) {
          Log.e("MealActivity", "Error getting note " + noteId, e);
        }
      }
    }
    if (meal == null) {
      meal = new Meal();
      // A brand-new meal starts flagged as synced.
      meal.setActive(true);
    }
  }

  /**
   * Uses the meal's created time for the calendar, or the current time if the meal has none.
   */
  private void initMealCalendar() {
    if (!meal.hasCreated())
      mealCalendar = Calendar.getInstance();
    else
      mealCalendar = meal.getMealCalendar();
  }

  /**
   * Updates the default title of the {@code Meal}, unless auto-titling is off.
   */
  void updateMealTitle() {
    updateDefaultTitle(false);
  }


  private void updateDefaultTitle(boolean updateTitleDisplay) {
    if (useDefaultTitle) {
      final String defaultTitle = defaultMealTitle();
      // A title the user typed (not empty, not a generated one) ends auto-titling.
      if (meal.hasTitle() && meal.getTitle().length() > 0 && !meal.getTitle().equals(defaultTitle)
        && !meal.getTitle().equals(lastDefaultTitle)) {
        useDefaultTitle = false;
        return;
      }
      lastDefaultTitle = defaultTitle;
      meal.setTitle(defaultTitle);
      // The edit box is overwritten only when the caller asks for it or the generated title is
      // already being shown. A custom title is never replaced, since useDefaultTitle is then
      // false.
      if (updateTitleDisplay || titleChanged)
        titleEdit.setText(defaultTitle);
    }
  }

  /**
   * Builds a title from the meal hour and place name; empty if the result is not a valid title.
   */
  private String defaultMealTitle() {
    final boolean hasPlace = meal.getMetadata().hasPlaceName();
    int resId, hours = mealCalendar.get(Calendar.HOUR_OF_DAY);
    // Hours use the 24-hour field. 05:00 to 10:59 is breakfast, 11:00 to 16:59 is lunch, and
    // everything else, including 00:00 to 04:59, is dinner. With a place name, the "_at" variant
    // takes the place name as its format argument.
    if (hours >= 5 && hours < 11) {
      resId = hasPlace ? R.string.breakfast_at : R.string.breakfast;
    } else if (hours >= 11 && hours < 17) {
      resId = hasPlace ? R.string.lunch_at : R.string.lunch;
    } else {
      resId = hasPlace ? R.string.dinner_at : R.string.dinner;
    }
    String title =
      hasPlace
        ? String.format(getString(resId), meal.getMetadata().getPlaceName())
        : getString(resId);

    title = sanitizeText(title);
    // The title must be 1 to 255 characters. The first and last characters may not be control
    // characters or separators. The middle 0 to 253 may contain spaces but no control characters
    // or line or paragraph separators. For example, "Lunch" passes, while a 300-character result
    // or one that still starts with a control character returns "". An empty title is returned as
    // it is.
    return !TextUtils.isEmpty(title)
      && !Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$").matcher(title).matches() ? ""
      : title;
  }

  private void bindNotesWatcher() {
    mealNotesEdit.addTextChangedListener(new NoteTextWatcher(this));
  }

  private void bindTitleWatcher() {
    titleEdit.addTextChangedListener(new TitleTextWatcher(this));
  }

  /**
   * Replaces newlines, trims whitespace and separators at both ends and removes control characters.
   * 
   * @param titleText
   * @return the cleaned text
   */
  static String sanitizeText(String titleText) {
    // Order matters: newlines become spaces before trimming, so text on separate lines stays
    // separated. trim() only removes characters up to U+0020, so the \p{Z} patterns strip Unicode
    // separators such as no-break spaces that trim leaves at the ends.
    final String newlineStr = Character.toString('\n');
    return titleText
      .replace(newlineStr, " ")
      .trim()
      // remove leading whitespace
      .replaceAll("^[\\p{Z}]+", "")
      // remove trailing whitespace
      .replaceAll("[\\p{Z}]+$", "")
      // remove any other control characters
      .replaceAll("[\\p{Cc}]", "");
  }

  private void bindPlaceClick() {
    placeText.setOnClickListener(new PrimaryClickListener(this));
  }

  private void bindCuisineClick() {
    cuisineText.setOnClickListener(new SecondaryClickListener(this));
  }

  private void bindTagsClick() {
    tagsText.setOnClickListener(new ToggleClickListener(this));
  }

  private void initMap() {
    Log.d("MealActivity", "initializing map");

    initMapOverlay();

    mapAddressText.setOnClickListener(new ResetClickListener(this));

    if (!showMapIfLocated()) {
      fetchCurrentLocation();
      Log.d("MealActivity", "initialized map");
    }
  }

  private boolean showMapIfLocated() {
    final CustomPlace place = meal.getMetadata();
    if (place.hasLatitude() && place.hasLongitude()) {
      setLocation(place.getLatitude(), place.getLongitude());
      Log.d("MealActivity", "location set");
      return true;
    }
    Log.d("MealActivity", "no location set, hide map");
    mapContainer.setVisibility(View.GONE);
    return false;
  }

  /** Fetch the current location for a meal that has not been saved yet. */
  private void fetchCurrentLocation() {
    // Current location is only looked up for a meal that has not been saved yet. Saved meals
    // without coordinates keep the map hidden.
    if (!meal.hasMealId())
      new LocationFinder().startLocating(this, new LocationUpdateListener(this));
  }

  /**
   * Sets the meal location based on the given Place.
   * 
   * @param place
   */
  private void setPlaceOnMeal(final CustomPlace place) {
    AddressUtil.attachLocation(meal, place);
    if (meal.hasMealId())
      requestSave(false);
    setLocation(meal.getMetadata().getLatitude(), meal.getMetadata().getLongitude());
  }

  /**
   * Keep track of the current location, the address corresponding to the location, and move the marker on the map to the new location.
   * 
   * @param latitude
   * @param longitude
   */
  void setLocation(final double latitude, final double longitude) {
    runOnUiThread(new ShowProgressRunnable(this));
    final CustomPlace place = meal.getMetadata();
    Log.d("MealActivity", "Updating location to " + latitude + "," + longitude);
    if ((meal.hasMealId() && place.getLatitude() != latitude) || place.getLongitude() != longitude) {
      place.setLatitude(latitude);
      place.setLongitude(longitude);
      if (meal.hasNoteId())
        requestSave(false);
    }

    // GeoPoint takes microdegrees, so 37.422 becomes 37422000. The int cast truncates toward zero.
    final GeoPoint newPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
    mapView.getController().animateTo(newPoint);
    Log.d("MealActivity", "setMapMarker");
    setMapMarker(mapView, newPoint);

    mapView.getController().setZoom(this.getResources().getInteger(R.integer.map_zoom));

    reverseGeocode(latitude, longitude);
    Log.d("MealActivity", "Updated location to " + latitude + "," + longitude);
  }


  private void initMapOverlay() {
    mapView.setClickable(true);

    // add our meal marker to the map.
    final Drawable defaultMarker = getResources().getDrawable(R.drawable.marker);
    MealMapOverlay itemizedOverlay = new MealMapOverlay(this, defaultMarker, new OpenLocationPickerRunnable(this));
    mapView.getOverlays().add(itemizedOverlay);
  }


  /**
   * Moves the marker to the new geopoint.
   * 
   * @param mapView
   * @param geoPoint
   */
  private static void setMapMarker(MapView mapView, GeoPoint geoPoint) {
    // update the marker position
    OverlayItem overlayItem = new OverlayItem(geoPoint, "", "");
    // Assumes the first overlay is the MealMapOverlay added in initMapOverlay, so initMapOverlay
    // must run before any marker is set.
    MealMapOverlay itemizedOverlay = (MealMapOverlay) mapView.getOverlays().get(0);
    itemizedOverlay.setItem(overlayItem);
  }

  /**
   * Retrieve the address for the current location
   * 
   * @param latitude
   * @param longitude
   */
  private void reverseGeocode(final double latitude, final double longitude) {
    final CustomPlace place = meal.getMetadata();

    // the place already has an address for this location
    if (latitude == place.getLatitude() && longitude == place.getLongitude() && (place.hasFormattedAddress() || place.hasMealLocationAsEnteredByHumanBeing())) {
      mapAddressText.setText(place.hasMealLocationAsEnteredByHumanBeing()
        ? place.getMealLocationAsEnteredByHumanBeing()
        : place.getFormattedAddress());
    } else {
      final Geocoder gc = new Geocoder(this, Locale.getDefault());
      GeocodeAddressTask task = new GeocodeAddressTask(gc, latitude, longitude, this);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      else
        task.execute();
    }
  }

  @Override
  public final void onAddressResolved(final GeoPoint geoPoint, final Address address) {
    AddressUtil.fillFromAddress(meal.getMetadata(), address);
    mapAddressText.setText(meal.getMetadata().getFormattedAddress());
  }

  private void bindDateTimeClicks() {
    dateText.setOnClickListener(new ConfirmClickListener(this));
    dateText.setOnKeyListener(new ConfirmKeyListener(this));
    timeText.setOnClickListener(new SecondClickListener(this));
    timeText.setOnKeyListener(new SecondKeyListener(this));
  }

  final void refreshDateTimeViews() {
    Date time = mealCalendar.getTime();
    DateFormat df = android.text.format.DateFormat.getLongDateFormat(this);
    DateFormat tf = android.text.format.DateFormat.getTimeFormat(this);
    df.setTimeZone(mealCalendar.getTimeZone());
    tf.setTimeZone(mealCalendar.getTimeZone());
    final String dateStr = df.format(time);
    final String timeStr = tf.format(time);
    dateText.setText(dateStr);
    timeText.setText(timeStr);
    updateMealTitle();
  }


  /**
   * Interprets the user's calendar selection as the Meal's created time and saves the meal if it changed.
   */
  private void applyCalendarToMeal() {
    final long calMillis = mealCalendar.getTimeInMillis();
    // Only a changed time triggers a save. The time zone name is filled in once and kept
    // afterwards.
    if (meal.getCreated() != calMillis) {
      meal.setCreated(calMillis);
      if (!meal.getMetadata().hasTimeZoneName())
        meal.getMetadata().setTimeZoneName(mealCalendar.getTimeZone().getID());
      requestSave(false);
    }
  }

  final void showDateDialog() {
    showDialog(100);
  }

  final void showTimeDialog() {
    showDialog(101);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    AlertDialog dialog = null;
    switch (id) {
    case 100: // date picker
      // The date dialog reads its initial values from mealCalendar, so the calendar must be set
      // before this dialog is shown.
      if (mealCalendar == null)
        throw new IllegalStateException("No meal calendar when creating date dialog");
      DatePickerDialog dpDialog =
        new DatePickerDialog(this, new DateSetListener(this), mealCalendar.get(Calendar.YEAR), mealCalendar.get(Calendar.MONTH), mealCalendar
          .get(Calendar.DAY_OF_MONTH));
      dialog = dpDialog;
      break;

    case 101: // time picker
      TimePickerDialog tpDialog =
        new TimePickerDialog(this, new TimeSetListener(this), mealCalendar.get(Calendar.HOUR_OF_DAY), mealCalendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(this));
      dialog = tpDialog;
      break;

    case 102: // actions for a single photo
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.what_to_do);
      builder.setItems(R.array.meal_photo_element_actions, new DialogButtonListener(this));
      dialog = builder.create();
      break;

    case 103: // attaching a photo failed
      AlertDialog.Builder attachFailedBuilder = new AlertDialog.Builder(this);
      attachFailedBuilder.setTitle(R.string.attach_failed_title);
      attachFailedBuilder.setMessage(R.string.attach_failed_message);
      attachFailedBuilder.setPositiveButton(R.string.ok, new DismissDialog103Listener(this));
      dialog = attachFailedBuilder.create();
      break;

    case 104: // meal too large
      AlertDialog.Builder mealSizeDialog = new AlertDialog.Builder(this);
      mealSizeDialog.setTitle(R.string.remove_photos_large_meal_title);
      mealSizeDialog.setMessage(R.string.remove_photos_large_meal_msg);
      mealSizeDialog.setPositiveButton(R.string.ok, new DismissDialog104Listener(this));
      dialog = mealSizeDialog.create();
      break;
    }
    return dialog;
  }

  /**
   * Runs the action the user picked for the pending photo.
   * 
   * @param position
   */
  void onPhotoElementAction(int position) {
    // Positions follow the order of the meal_photo_element_actions array. Any other position is
    // only logged.
    switch (position) {
    case 0:
      runPhotoTask(pendingPhoto);
      break;

    case 1: // delete
      removePhoto(pendingPhoto);
      break;

    default:
      Log.e("MealActivity", "Unexpected meal element spinner position: " + position);
      break;
    }
  }

  void runPhotoTask(final MealPhoto pendingPhoto) {
    PhotoExportTask task = new PhotoExportTask(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pendingPhoto);
    else
      task.execute(pendingPhoto);
  }

  /**
   * Removes the photo from the meal and the DB, then saves the meal and refreshes the photo views.
   * 
   * @param photo
   */
  private void removePhoto(final MealPhoto photo) {
    try {
      Log.d("MealActivity", "removePhoto id=" + photo.getId() + " photoId=" + photo.getPhotoId());
      // Order matters here. The photo leaves the meal and the database, then an immediate save
      // runs, then the views refresh and the size limit is checked again. Any failure stops the
      // remaining steps and is logged.
      meal.removePhoto2(photo);
      mealDaoSession.getMealSyncState().deletePhoto(photo);
      requestSave(true);
      refreshPhotoList();
      checkMealSize();
    } catch (Exception ex) {
      Log.e("MealActivity", "Error deleting photo", ex);
    }
  }

  void setDate(int year, int month, int day) {
    hasCreatedTime = true;
    // Month is zero-based as delivered by the date picker, so 0 is January. The hour and minute
    // stay unchanged.
    mealCalendar.set(year, month, day);
    applyCalendarToMeal();
    refreshDateTimeViews();
  }

  void setTime(int hour, int minute) {
    hasCreatedTime = true;
    // Seconds and milliseconds keep their old values; only the hour and minute change.
    mealCalendar.set(Calendar.HOUR_OF_DAY, hour);
    mealCalendar.set(Calendar.MINUTE, minute);
    applyCalendarToMeal();
    refreshDateTimeViews();
  }


  
  final void updatePhotoVisibility() {
    boolean hasImages = photoGalleryAdapter.getCount() > 0;
    photosLayout.setVisibility(hasImages ? View.VISIBLE : View.GONE);
    squareGalleryContainer.setVisibility(hasImages ? View.VISIBLE : View.GONE);

    // if meal is new then we don't have images yet, so don't show the
    // placeholder and remove the gallery shadow
    if (!newMeal) {
      if (hasImages) {
        noPhotosImage.setImageDrawable(null);
        noPhotosImage.setVisibility(View.GONE);
        photoGalleryShadow.setVisibility(View.VISIBLE);
      } else if (noPhotosImage.getVisibility() == View.GONE) {
        noPhotosImage.setImageResource(R.drawable.photo_placeholder);
        noPhotosImage.setVisibility(View.VISIBLE);
        photoGalleryShadow.setVisibility(View.GONE);
      }
    }
  }

  private void scrollToPhoto(MealPhoto mealPhoto) {
    List<MealPhoto> photoList = this.meal.getPhotos();
    if (photoList != null) {
      final int index = photoList.indexOf(mealPhoto);
      // A photo not in the meal's list gives -1 and is ignored.
      if (index >= 0) {
        photoGallery.setCurrentItem(index);
        scrollView.scrollTo(0, 0);
      }
    }
  }

  /***
   * Sets the adapter and page listener of the photo gallery.
   */
  private void initPhotoGallery() {
    // The adapter is built over the meal's live photo list, so it must be created after the meal
    // is loaded.
    photoGalleryAdapter = new MealGalleryAdapter(this, meal.getPhotos(), photoCaptionSaver, mealDaoSession.getMealSyncState(), handler);
    if (resumeState > 0)
      photoGallery.setOffscreenPageLimit(2);
    else
      photoGallery.setOffscreenPageLimit(0);
    photoGallery.setAdapter(photoGalleryAdapter);
    photoGallery.setOnPageChangeListener(new PagerPageChangeListener(this));
  }

  /**
   * Configures the list of photos for re-ordering or removal.
   */
  private void initDraggablePhotoList() {
    // The list and its adapter are created only once. Later calls keep the adapter bound to the
    // photo list it was created with.
    if (draggablePhotoList == null) {
      draggablePhotoList = (DragVerticalLinearLayout) findViewById(R.id.draggable_photo_list);
      photoListAdapter = new MealPhotoAdapter(this, this, meal.getPhotos());
      draggablePhotoList.setDropListener(new DragSortListener(this));
      draggablePhotoList.setRemoveListener(new DragRemoveListener(this));
    }
  }

  /**
   * Display the photo list.
   */
  private void fillPhotoList() {
    Log.d("MealActivity", "fillUpPhotoList()");
    // The list is filled only while the activity is started. Otherwise photoListFilled stays
    // false, so onStart can fill it later.
    if (resumeState > 0 && meal != null) {
      clearPhotoList();
      updateReorderTip();
      draggablePhotoList.setAdapter(photoListAdapter);
      updatePhotoVisibility();
      photoListFilled = true;
    }
  }

  /**
   * Frees up the photos that have been loaded in the draggable photo list.
   */
  final void clearPhotoList() {
    Log.d("MealActivity", "clearPhotoList()");
    if (draggablePhotoList != null) {
      for (int i = 0; i < draggablePhotoList.getChildCount(); i++) {
        final View view = draggablePhotoList.getChildAt(i);
        if (view instanceof ViewGroup) {
          final ViewGroup group = (ViewGroup) view;
          final EditText editText = (EditText) group.findViewById(R.id.meal_photo_list_caption);
          if (editText != null && photoCaptionSaver != null) {
            // The caption view's tag must hold the photo id as a Long for this cast to succeed.
            photoCaptionSaver.unbindEditText((long) editText.getTag(), editText);
            ViewGroup g = (ViewGroup) editText.getParent();
            g.removeAllViews();
          }
          final ImageView imageView = (ImageView) group.findViewById(R.id.meal_photo_list_image);
          if (imageView != null)
            imageView.setImageDrawable(null);
        }
      }
      // Detaching the adapter lets the list drop its rows. onStop calls this, so the photo bitmaps
      // are not held while stopped.
      draggablePhotoList.setAdapter((ListAdapter) null);
    }
    photoListFilled = false;
  }

  /**
   * Show the user a tip letting them know they can reorder photos.
   */
  private void updateReorderTip() {
    // The reorder tip needs at least two photos, and it shows only until the user has acknowledged
    // it once.
    if (photoListAdapter == null || photoListAdapter.getCount() < 2) {
      reorderImageTip.setVisibility(View.GONE);
    } else if (reorderImageTip.getVisibility() == View.GONE) {
      SharedPreferences prefs = AppPrefs.getPreferences(this);
      boolean hasDismissedTip = prefs.getBoolean("ImageReorderTipAck", false);

      // show a small message about reordering, which goes away when the user clicks it.
      if (!hasDismissedTip) {
        reorderImageTip.setVisibility(View.VISIBLE);
        reorderImageTip.setOnClickListener(new TipAckClickListener(this, prefs));
      }
    }
  }

  void showPhotoActionDialog(MealPhoto mealPhoto) {
    this.pendingPhoto = mealPhoto;
    showDialog(102);
  }

  /**
   * Shows one dot per photo underneath the gallery, or a "current / count" text when the dots don't fit.
   */
  final void updatePhotoDots() {
    Log.d("MealActivity", "updatePhotoGalleryDots()");
    if (!cleanedUp) {
      int numberOfItems = photoGalleryAdapter.getCount();
      // With zero or one photo there is nothing to page between, so both the dots and the counter
      // text are hidden.
      if (numberOfItems <= 1) {
        photoDotsLayout.setVisibility(View.GONE);
        photoDotsText.setVisibility(View.GONE);
        Log.d("MealActivity", "count != 1 so hide dots");

      } else {
        LayoutInflater li = getLayoutInflater();
        int selectedPhotoIndex = photoGallery.getCurrentItem();

        if (dotsFitWidth(numberOfItems)) {
          // only the dots are in view
          photoDotsText.setVisibility(View.GONE);
          photoDotsLayout.setVisibility(View.VISIBLE);

          // Attempt to recycle any small dot in the layout
          LinkedList<View> recycledDots = new LinkedList<View>();
          for (int i = 0; i < photoDotsLayout.getChildCount(); ++i) {
            View child = photoDotsLayout.getChildAt(i);
            // The big dot is skipped so it is never reused as a small dot. It is placed again only
            // at the selected index.
            if (child != bigDotView)
              recycledDots.add(child);
          }
          Log.d("MealActivity", "was able to recyle " + recycledDots.size() + " views");

          // All dots are detached before re-adding, because a view can only have one parent. The
          // recycled small dots and the big dot can then be added again in the new order.
          photoDotsLayout.removeAllViews();
          for (int i = 0; i < numberOfItems; ++i) {
            // make a BigDot for the selected photo
            View tmpView = null;
            // The selected photo gets the single big dot. Other positions reuse detached small
            // dots first and inflate new ones only when those run out.
            if (i == selectedPhotoIndex)
              tmpView = bigDotView;
            else if (recycledDots.size() > 0)
              tmpView = recycledDots.removeFirst();
            else
              tmpView = li.inflate(R.layout.food_gallery_smalldot, photoDotsLayout, false);
            photoDotsLayout.addView(tmpView);
          }
          photoDotsLayout.invalidate();
          Log.d("MealActivity", "number of child dot views in container=" + photoDotsLayout.getChildCount());
        } else {
          photoDotsLayout.setVisibility(View.GONE);
          photoDotsText.setVisibility(View.VISIBLE);
          // The index is zero-based, so the first photo of 7 reads "1 / 7".
          final String dotCount = (selectedPhotoIndex + 1) + " / " + numberOfItems;
          photoDotsText.setText(dotCount);
        }
      }
    }
  }

  /**
   * Approximate the width that the row of dots would require.
   * 
   * @param numberOfItems
   * @return Whether the dots fit in the width of the scroll view.
   */
  private boolean dotsFitWidth(int numberOfItems) {
    LinearLayout.LayoutParams smallLayout = (LinearLayout.LayoutParams) smallDotView.getLayoutParams();
    LinearLayout.LayoutParams bigLayout = (LinearLayout.LayoutParams) bigDotView.getLayoutParams();
    // The width estimate counts one big dot plus (n - 1) small dots, each with its margins, and
    // reads the layout values as dp. For example, small dots of 6dp plus 2dp margins and a big dot
    // of 10dp plus 2dp margins give 8 × 4 + 12 = 44dp for 5 photos. At a density of 2 that is
    // 88px, compared against the scroll view width.
    float packedElementWidth =
      (((smallLayout.leftMargin + smallLayout.rightMargin) + smallLayout.width) * (numberOfItems - 1))
        + ((bigLayout.leftMargin + bigLayout.rightMargin) + bigLayout.width);
    packedElementWidth =
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, packedElementWidth, getResources().getDisplayMetrics());
    Log.d("MealActivity", numberOfItems + " dotsFit result=" + (packedElementWidth < scrollView.getWidth()));
    // Only a strictly smaller width counts as fitting. Otherwise the "current / count" text is
    // shown.
    return packedElementWidth < scrollView.getWidth();
  }

  /**
   * Shows the spinning progress indicator while the meal loads.
   */
  private void showProgress() {
    progressContainer.setVisibility(View.VISIBLE);
    // Rotates about its own center, one turn per second, forever. The linear interpolator keeps
    // the speed steady.
    RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    rotate.setDuration(1000);
    rotate.setRepeatCount(RotateAnimation.INFINITE);
    rotate.setInterpolator(new LinearInterpolator());
    progressSpinner.startAnimation(rotate);
  }

  private void hideProgress() {
    progressContainer.setVisibility(View.GONE);
    progressSpinner.setAnimation(null);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.meal_menu, menu);
    // With a hardware menu key, attach photo is always forced into the action bar.
    if (hasHardwareMenuKey())
      menu.findItem(R.id.attach_photo).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    if (!CameraSupport.hasCamera(this))
      menu.findItem(R.id.take_photo).setIcon(R.drawable.icon_nocamera);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    menu.findItem(R.id.share).setEnabled(canShare());
    menu.findItem(R.id.share).setVisible(isShareVisible());
    menu.findItem(R.id.email).setEnabled(meal != null && SyncUtils.canSync(this));

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      finish();
    } else if (meal == null) {
      Toast.makeText(this, R.string.please_try_again_later, Toast.LENGTH_SHORT).show();
    } else {
      // While a started activity's result is pending, further item selections are ignored so a
      // second picker or camera is not launched.
      if (waitingForResult) {
        Log.d("MealActivity", "onOptionsItemSelected() - already selected item and waiting for result.  Ignoring.");
        return result;
      }
      // Camera and attach choices return early. Share, email and delete fall through to the
      // superclass call below.
      if (itemId == R.id.take_photo) {
        if (CameraSupport.hasCamera(this)) {
          if (AppPrefs.isTakePhotosWith(this)) {
            launchSnapshotCamera();
            return result;
          }
          launchMultiShotCamera();
          return result;
        }
        if (popupState == POPUP_DISABLED) {
          animatePopupOut();
          return result;
        }
        showPopup(POPUP_DISABLED);
        return result;
      }
      if (itemId == R.id.attach_photo) {
        if (AppPrefs.isAttachImagesFromDevice(this)) {
          openGalleryPicker();
          return result;
        }
        openPhotoSelector();
        return result;
      }
      if (itemId == R.id.share) {
        shareNote();
      } else if (itemId == R.id.email) {
        emailNote();
      } else if (itemId == R.id.delete) {
        confirmDelete();
      }
    }
    result = super.onOptionsItemSelected(item);
    return result;
  }

  private boolean hasHardwareMenuKey() {
    // hasPermanentMenuKey needs API level 14, and any failure is treated as no hardware key.
    if (Build.VERSION.SDK_INT >= 14)
      try {
        if (ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey())
          return true;
      } catch (Throwable ex) {
        Log.e("MealActivity", "exception while detecting presence of a hardware menu key");
      }
    return false;
  }

  /** The user can share when a sync is possible, note sharing is enabled for the account and a meal is loaded. */
  private boolean canShare() {
    boolean result = false;
    try {
      // Sharing needs a possible sync, sharing enabled on the account and a loaded meal. Any
      // exception leaves it disabled.
      result =
        SyncUtils.canSync(this)
          && accountInfo != null && accountInfo.isNoteSharingEnabled() && meal != null;
    } catch (Exception e) {
      Log.e("MealActivity", "Exception getting account info, so won't enable share option");
    }
    return result;
  }
  
  private boolean isShareVisible() {
    boolean result = true;
    try {
      // Share is hidden only for this bootstrap profile name. Errors leave it visible.
      if (accountInfo != null && "Evernote-China".equals(accountInfo.getBootstrapProfileName()))
        result = false;
    } catch (Exception e) {
      Log.e("MealActivity", "Exception getting account info, so WILL show share option");
    }
    return result;
  }
  

  /**
   * Pops up an alert that allows the user to confirm or cancel the deletion of the meal.
   */
  private void confirmDelete() {
    confirmAndRun(getString(R.string.confirm_delete), new ConfirmDeleteRunnable(this));
  }

  /**
   * Asks the user to confirm before running the given action.
   * 
   * @param message
   *          Prompt message for the user, null will only display buttons.
   * @param action
   *          Action to run if accepted.
   * @return always false
   */
  private boolean confirmAndRun(final String message, final Runnable action) {
    // One listener handles both buttons and decides from the button pressed whether to run the
    // action.
    DialogConfirmListener listener = new DialogConfirmListener(this, action);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    if (message != null)
      builder.setTitle(message);
    builder
      .setMessage(null)
      .setPositiveButton(R.string.Yes, listener)
      .setNegativeButton(R.string.No, listener)
      .show();
    return false;
  }

  final void saveAndClose() {
    if (meal != null && meal.hasMealId()) {
      // Only a saved meal is marked dirty and saved before closing. The updated time is taken from
      // the meal calendar.
      meal.setDeleted(mealCalendar.getTimeInMillis());
      meal.setActive(false);
      meal.setDirtyState(DirtyState.DIRTY);
      requestSave(true);
      finish();
    } else {
      finish();
    }
  }

  @Override
  public void onOptionsMenuClosed(android.view.Menu menu) {
    super.onOptionsMenuClosed(menu);
  }

  /* Intents */

  private void openPhotoSelector() {
    // The paths of photos already in the meal are passed so the selector can show them as
    // selected.
    Intent intent = new Intent(this, SelectPhotosActivity.class);
    ArrayList<String> existingPaths = new ArrayList<String>();
    ArrayList<MealPhoto> photos = new ArrayList<MealPhoto>(meal.getPhotos());
    for (MealPhoto photo : photos) {
      String path = photo.getOriginalPath();
      if (path != null) existingPaths.add(path);
    }
    intent.putStringArrayListExtra("EXTRA_PRE_SELECTED_IMAGE_PATHS", existingPaths);
    startActivityForResult(intent, 105);
  }

  /**
   * Lets the user pick an image from the device.
   */
  private void openGalleryPicker() {
    Intent intent = new Intent();
    // Show only images, no videos or anything else
    intent.setType("image/*");
    // ACTION_PICK with the image type lets the user pick one image; the result comes back with
    // request code 109.
    intent.setAction(Intent.ACTION_PICK);
    MealActivity.this.startActivityForResult(intent, 109);
  }

  private void attachPhotosFromBundle(final Bundle bundle) {
    final ArrayList<String> imagePaths =
      bundle.getStringArrayList("EXTRA_IMAGE_PATHS");
    attachPaths(imagePaths);
  }

  private void attachPaths(List<String> imagePaths) {
    attachPhotoPaths(imagePaths, null, null, true);
  }

  /**
   * Attaches the photos on a background thread while a progress dialog is shown.
   * 
   * @param imagePaths
   * @param imageSets
   * @param onDone
   *          Run when the photos have been attached.
   */
  private void attachPhotoPaths(List<String> imagePaths, List<ImageSet> imageSets, final Runnable onDone, boolean readExifData) {
    // The progress maximum counts image sets when they are given, otherwise plain paths.
    int size = imageSets == null ? imagePaths.size() : imageSets.size();
    Handler handler = showLoadingDialog(size);
    // Photos are attached on a separate thread. The returned handler carries progress back to the
    // dialog on the UI thread.
    Thread t = new Thread(new ImageUploadRunnable(this, imageSets, readExifData, handler, imagePaths, onDone));
    t.start();
  }

  /**
   * Shows an alert to remove photos when the meal is larger than the account allows.
   */
  final void checkMealSize() {
    // 25 MB for normal accounts, 100 MB otherwise
    int maxSize = PrivilegeLevel.findByValue(accountInfo.getPrivilegeLevel()) == PrivilegeLevel.NORMAL ? 26214400 : 104857600;
    Log.d("MealActivity", "Meal size is currently " + meal.countPhotos() / 1048576 + "MB");
    // The dialog is posted to the UI thread, so this check may run from the attaching thread.
    if (meal.countPhotos() > maxSize)
      runOnUiThread(new Show104DialogRunnable(this));
  }

  final void scheduleRefresh() {
    handler.post(new Show103DialogRunnable(this));
  }

  private Handler showLoadingDialog(final int max) {
    progressDialog = new ProgressDialog(this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setMessage(getString(R.string.loading));
    // Not cancelable, so the user cannot leave while photos are still being attached.
    progressDialog.setCancelable(false);
    progressDialog.setMax(max);
    progressDialog.show();

    // The gallery count before attaching and the current popup state are captured for the handler
    // before new photos arrive.
    int previousCount = photoGalleryAdapter == null ? 0 : photoGalleryAdapter.getCount();
    int tmpState = popupState;

    // The first-use bubble is hidden while loading so it does not sit over the progress dialog.
    if (popupBubble != null)
      popupBubble.setVisibility(View.GONE);
    return new PhotoLoadHandler(this, previousCount, tmpState);
  }

  /** Use the native camera application for taking photos, and stores the unprocessed file */
  private boolean launchSnapshotCamera() {
    Cursor cursor = null;

    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    try {
      photoFileUri = createSnapshotUri();
      if (photoFileUri == null) {
        Toast.makeText(getApplicationContext(), R.string.no_pic_captured, Toast.LENGTH_LONG).show();
        return false;
      }

      Log.i("MealActivity", "handleSnapshot()::mResultUri" + photoFileUri);

      // remember the newest picture so a new one can be detected afterwards
      cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "datetaken" }, null, null, "_id DESC , datetaken DESC");
      // Remembers the newest picture in the media store before the camera starts, so
      // attachSnapshot can tell a new picture from an old one. If the query fails or is empty,
      // both values stay 0 and any later picture counts as newer.
      if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {
        lastPicId = cursor.getLong(0);
        lastPicDateTaken = cursor.getLong(1);
      }
    } catch (Exception e) {
    } finally {
      if (cursor != null)
        cursor.close();
    }
    // The camera is asked to write its full image to photoFileUri, which attachSnapshot later
    // reads by path.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
    try {
      startActivityForResult(intent, 100);
      return true;
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), R.string.no_activity_found, Toast.LENGTH_SHORT).show();
      // Clearing the URI makes attachSnapshot ignore any result, since no camera was started.
      photoFileUri = null;
    }
    return false;
  }

  /** Use square customizable camera */
  private boolean launchMultiShotCamera() {
    Intent intent = new Intent();
    intent.setClass(this, MultiShotCameraActivity.class);
    // We want the photos cropped to a square
    intent.putExtra("is_square", true);
    // Square cropping, rotation and a temp directory under the account are requested. Raw copies
    // go to the public pictures directory only when adding to the gallery is enabled.
    intent.putExtra("rotate", true);
    // Put the temp photos in the account's temp directory
    File tmpDir = FileUtils.getAccountTempDirectory(loginInfo);
    if (tmpDir != null) {
      intent.putExtra("photo_directory", tmpDir.getAbsolutePath());
    }
    // Optionally keep the raw photos in the public pictures directory
    intent.putExtra("add_to_gallery", addToGallery);
    if (addToGallery) {
      File photoDir = getPhotoDirectory();
      if (photoDir != null) {
        intent.putExtra("raw_photo_directory", photoDir.getAbsolutePath());
      }
    }

    // Set the size of the images
    int resolution = PhotoSizer.pixelSizeFor(photoSize);
    // The returned size is 4:3 landscape based on the configured resolution, so 480 gives 640 ×
    // 480. Integer division truncates: 1000 gives 1333 × 1000.
    intent.putExtra("returned_resolution", new ImageSize(resolution * 4 / 3, resolution));
    // Thumbnail sizes to generate
    ArrayList<ImageSize> thumbnailSizes = new ArrayList<ImageSize>();
    // Three square thumbnail sizes are requested, one for each of the FitWidth, WideThumbnail and
    // Thumbnail modes.
    thumbnailSizes.add(new ImageSize(PhotoSizer.pixelSizeFor(ResizeMode.FitWidth), PhotoSizer.pixelSizeFor(ResizeMode.FitWidth)));
    thumbnailSizes.add(new ImageSize(PhotoSizer.pixelSizeFor(ResizeMode.WideThumbnail), PhotoSizer.pixelSizeFor(ResizeMode.WideThumbnail)));
    thumbnailSizes.add(new ImageSize(PhotoSizer.pixelSizeFor(ResizeMode.Thumbnail), PhotoSizer.pixelSizeFor(ResizeMode.Thumbnail)));

    intent.putParcelableArrayListExtra("thumbnail_sizes", thumbnailSizes);
    intent.putExtra("generate_extra_images", true);
    // Tell the activity if we are at an angle currently
    intent.putExtra("initial_ui_orientation", 360 - currentRotationDegrees());
    try {
      startActivityForResult(intent, 108);
      return true;
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), R.string.no_activity_found, Toast.LENGTH_SHORT).show();
      photoFileUri = null;
    }
    return false;
  }

  /**
   * Tell the camera which way we're rotated so that it can display things in the correct angle.
   * 
   * @return the display rotation in degrees
   */
  private int currentRotationDegrees() {
    int rotationDegrees = 0;
    Display display = this.getWindowManager().getDefaultDisplay();
    int rotation = display.getRotation();
    switch (rotation) {
    case Surface.ROTATION_90:
      rotationDegrees = 90;
      break;
    case Surface.ROTATION_180:
      rotationDegrees = 180;
      break;
    case Surface.ROTATION_270:
      rotationDegrees = 270;
      break;
    default:
      break;
    }
    return rotationDegrees;
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    // Set before starting, so onStop sees that another activity was opened for a result and skips
    // the auto-save. onActivityResult and onStart clear it again.
    waitingForResult = true;
    super.startActivityForResult(intent, requestCode);
  }
  
  @Override
  protected void onActivityResult(final int requestCode, 
                                  final int resultCode,
                                  final Intent data) {
    waitingForResult = false;
    // run later if the meal is still loading
    if (mealLoader != null) {
      ActivityResultRunnable resultRunnable = 
          new ActivityResultRunnable(this, requestCode, resultCode, data);
      if (mealLoader.queueAction(resultRunnable)) {
        return;
      }
    }
    handleActivityResult(requestCode, resultCode, data);   
  }

  void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
    Log.i("MealActivity", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    // Request codes 100, 107, 109 and 105 are handled whatever the result code. The rest only
    // apply on RESULT_OK. For 105, result code 10 means the selector handed back a single device
    // image instead of a list of paths.
    if (requestCode == 100) {
      attachSnapshot(data, resultCode);
    } else if (requestCode == 107) {
      onShareCompleted();
    } else if (requestCode == 109) {
      attachDevicePhoto(data);
    } else if (requestCode == 105) {
      if (resultCode == Activity.RESULT_OK) {
        attachPhotosFromBundle(data.getExtras());
      } else if (resultCode == 10) {
        attachDevicePhoto(data);
      }
    } else if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 101) {
        attachSnapshot(data, resultCode);
      } else if (requestCode == 102) {
        applyPlaceResult(data.getExtras());
      } else if (requestCode == 103) {
        applyTagsFromBundle(data.getExtras());
      } else if (requestCode == 106) {
        applyPlaceFromBundle(data.getExtras());
      } else if (requestCode == 110) {
        applyCuisineFromBundle(data.getExtras());
      } else if (requestCode == 108) {
        attachMultishotPhotos(data.getExtras());
      }
    }
    // This runs after every result, including cancelled ones, so the photo views always match the
    // adapter.
    updatePhotoVisibility();
  }

  private void attachMultishotPhotos(Bundle data) {
    Log.d("MealActivity", "attachMultishotPhotos()");
    if (data == null) {
      Log.e("MealActivity", "attachMultishotPhotos() no extras returned.");
    } else {
      final ArrayList<ImageSet> processed =
        data.getParcelableArrayList("multi_shot_result");
      if (processed != null) {
        boolean photos = false;
        for (ImageSet set : processed) {
          // Only sets with a path count as photos. If none have one, nothing is attached and the
          // deleter never runs.
          if (set != null && set.fullSizedPath != null) {
            photos = true;
            Log.d("MealActivity", set.fullSizedPath);
            if (set.thumbnails != null) {
              for (Thumbnail thumb : set.thumbnails) {
                if (thumb != null) {
                  Log.d("MealActivity", thumb.toString());
                }
              }
            }
          }
        }
        if (photos) {
          ImageSetDeleter deleter = new ImageSetDeleter(this, processed);
          // Multi-shot photos are attached without reading EXIF data, and the deleter runs once
          // they are attached.
          attachPhotoPaths(null, processed, deleter, false);
        }
      }
    }
  }

  private void onShareCompleted() {
    Log.d("MealActivity", "Detected share completed ... requesting sync");
    SyncUtils.syncWithDefaults(this);
  }

  private void applyPlaceFromBundle(Bundle data) {
    Cuisine cuisine = null;
    Log.d("MealActivity", "updatePlaceFromBundle");
    locationFromImage = false;
    hasLocation = true;

    // A returned place replaces the whole metadata. Its cuisine is copied to the meal, or the
    // meal's cuisine is cleared when the place has none.
    if (data != null && data.containsKey("com.evernote.food.place")) {
      CustomPlace place = (CustomPlace) data.getSerializable("com.evernote.food.place");

      meal.setMetadata(place);
      placeText.setText(place.getPlaceName());

      if (place.hasCuisineId()) {
        String noteId = place.getCuisineId();
        meal.setCuisineId(noteId);
        String noteTitle = null;
        if (place.hasCuisineName()) {
          noteTitle = place.getCuisineName();
          meal.setCuisineName(noteTitle);
        }
        cuisine = new Cuisine(noteTitle, noteId);
        Log.d("MealActivity", "cuisine set in place - " + cuisine);
      } else {
        Log.d("MealActivity", "no cuisine set in place");
        meal.clearCuisineId();
        meal.clearCuisineName();
      }
      setCuisineFromMeal(cuisine);
      showMapIfLocated();
      updateDefaultTitle(true);

      // A saved meal is saved immediately. A meal without an id is saved and synced on a
      // background thread instead.
      if (meal.hasMealId()) {
        requestSave(true);
      } else {
        Thread t = new Thread(new SaveAndSyncRunnable(this));
        t.start();
      }
    }
  }

  private void applyCuisineFromBundle(Bundle data) {
    if (data != null && data.containsKey("CuisineId")) {
      String cuisineId = data.getString("CuisineId");
      String cuisineName = data.getString("CuisineName");
      Log.d("MealActivity", "updateCuisineFromBundle cuisineId=" + cuisineId + " cuisineName=" + cuisineName);

      // update the cuisine id and name associated with the meal.
      meal.setCuisineId(cuisineId);
      meal.setCuisineName(cuisineName);

      requestSave(false);
      setCuisineFromMeal(new Cuisine(cuisineName, cuisineId));
    } else {
      Log.w("MealActivity", "cuisine return bundle is empty.");
    }
  }

  /**
   * Shows the given cuisine's name and icon, preferring the cached cuisine with the same id. Clears both when there is no valid cuisine.
   * 
   * @param cuisine
   *          Cuisine to show.
   */
  private void setCuisineFromMeal(Cuisine cuisine) {
    // An empty id or "0" means no cuisine, so both the label and the icon are cleared.
    if (cuisine == null || TextUtils.isEmpty(cuisine.id) || cuisine.id.equals("0")) {
      cuisineText.setText(null);
      cuisineIconText.setText(null);
    } else {
      Cuisine cc = (Cuisine) cuisineCache.get(cuisine.id);

      // The cached cuisine with the same id replaces the given one, so its name and icon win over
      // the returned name.
      if (cc != null)
        cuisine = cc;

      if (cuisine != null) {
        // A cuisine without a name shows the "unknown" label.
        if (TextUtils.isEmpty(cuisine.name))
          cuisineText.setText(R.string.cuisine_unknown);
        else
          cuisineText.setText(cuisine.name);
        CuisineManager.applyCuisineIcon(cuisineIconText, cuisine);
      }
    }
  }

  private void applyTagsFromBundle(Bundle data) {
    // The returned names replace the old list entirely. Tag ids are resolved on a background
    // thread.
    tagNames = data.getStringArrayList("TAGS");
    meal.setTagNames(tagNames);
    tagsText.setText(StringUtils.join(tagNames, ", "));
    Thread t = new Thread(new TagAssociationRunnable(this));
    t.start();
  }

  private void applyPlaceResult(final Bundle data) {
    Serializable p = data.getSerializable("com.evernote.food.place");
    if (p != null) {
      locationFromImage = false;
      hasLocation = true;
      // An immediate save runs before the place is applied. setPlaceOnMeal may request a further
      // save for a saved meal.
      requestSave(true);
      final CustomPlace customPlace = (CustomPlace) p;
      setPlaceOnMeal(customPlace);
    }
  }

  /**
   * Attaches the image picked from the device, resolving its file path through the content provider when possible.
   * 
   * @param data
   *          Result of the image picker.
   */
  private void attachDevicePhoto(final Intent data) {
    Cursor cursor = null;
    Log.i("MealActivity", "attachDevicePhoto()::ATTACH_FROM_DEVICE_GALLERY");
    if (data != null && data.getData() != null) {
      Uri originalUri = data.getData();
      // get full local file path
      String imagePath = null;
      Log.i("MealActivity", "attachDevicePhoto() uri=" + originalUri);

      if (originalUri != null) {
        try {
          cursor = getContentResolver().query(originalUri, null, null, null, null);
          // An empty cursor makes the column read throw. That is caught and logged, and nothing is
          // attached.
          cursor.moveToFirst();

          int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

          // without a data column, use the uri itself
          imagePath = idx == -1 ? originalUri.toString() : cursor.getString(idx);

          List<String> uris = new ArrayList<String>(1);
          uris.add(imagePath);
          attachPaths(uris);

          Log.i("MealActivity", "attachDevicePhoto() imagePath==" + imagePath);
        } catch (Exception ex) {
          Log.e("MealActivity", "Error attaching image");
        } finally {
          if (cursor != null)
            cursor.close();
        }
      }
    }
  }

  private void attachSnapshot(final Intent data, final int resultCode) {
    Log.i("MealActivity", "attachPhoto()::REQUEST_CODE_NEW_SNAPSHOT::resultCode=" + resultCode);
    if (photoFileUri != null) {
      final String imagePath = photoFileUri.getPath();

      // data may be null. In that case the newest picture in the media store is examined instead.
      Uri imageUri = data == null ? null : data.getData();
      Log.i("MealActivity", "attachPhoto()initial::imageUri=" + imageUri + " mFileUri=" + photoFileUri);

      // Stays -1 when no picture row was found.
      long deletionPictureId = -1;
      Cursor cursor = null;

      try {
        if (imageUri == null) // use media provider to select the last pic created
        {
          cursor =
            getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "datetaken", "_data", "_size" }, null, null,
              "_id DESC , datetaken DESC");
        } else {
          cursor =
            getContentResolver().query(imageUri, new String[] { "_id", "datetaken", "_data", "_size" }, null, null, "_id DESC , datetaken DESC");
        }

        if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {
          long lastPicId = cursor.getLong(0);
          deletionPictureId = lastPicId;
          long lastPicDateTaken = cursor.getLong(1);

          // also ensure that the date taken is in the last 10 seconds (in case user canceled)
          long rangeStart = System.currentTimeMillis() - 10000;

          Log.i("MealActivity",
              "lastPicId=" + lastPicId + " lastPicDateTaken=" + lastPicDateTaken + " mLastPicId=" + this.lastPicId + " mLastPicDateTaken="
                + this.lastPicDateTaken + " timeRange=" + rangeStart);

          // A picture found through the media store is taken as the new snapshot only if three
          // things hold. The camera returned no URI. The picture's id and date taken are both
          // newer than the values remembered when the camera was launched. It was taken within the
          // last 10 seconds, so rangeStart is the current millis minus 10000. This keeps an older
          // gallery picture from being attached when the user cancels the camera.
          if (imageUri == null && this.lastPicId < lastPicId && this.lastPicDateTaken < lastPicDateTaken && lastPicDateTaken >= rangeStart) {
            // the newest picture in the media store was taken after the camera was started
            imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastPicId);

            Log.i("MealActivity", "uri found from media provider::" + imageUri);
          }
        }
      } catch (Exception ex) {
        Log.e("MealActivity", "Exception while trying to process image", ex);
      } finally {
        if (cursor != null)
          cursor.close();
      }

      Log.i("MealActivity", "attachPhoto()::after imageUri=" + imageUri + " mResultUri=" + photoFileUri);

      // Process the actual image file
      if (imagePath != null) {
        File snapshot = new File(imagePath);
        Uri snapshotUri = photoFileUri;
        // A missing or zero-length file means nothing was captured, so nothing is attached.
        if (snapshot.exists() && snapshot.length() > 0) {
          GalleryImageDeleter deleter = new GalleryImageDeleter(this, imageUri, snapshotUri, deletionPictureId, snapshot);
          attachPhotoPaths(Arrays.asList(imagePath), null, deleter, false);
        }
      }

      // Clearing these after every snapshot result keeps a later snapshot from being compared
      // against stale values or attached twice.
      photoFileUri = null;
      lastPicId = 0;
      lastPicDateTaken = 0;
    }
  }

  private void readExifData(final String imagePath) {
    if (meal != null) {
      final List<MealPhoto> mealPhotos = meal.getPhotos();
      // EXIF data is used only for the first photo of a meal that has no photos yet. It is also
      // skipped when both location and time are already known.
      if (mealPhotos.size() > 0) {
        Log.d("MealActivity", "Not using image exif because we already have photos");
      } else if (hasLocation && hasCreatedTime) {
        Log.d("MealActivity", "Not using image exif to set meal info: USN=" + meal.getUpdateSequenceNum() + "Lat=" + meal.getMetadata().getLatitude() + ", created="
          + meal.getCreated());
      } else {
        try {
          ExifInterface exifReader = new ExifInterface(imagePath);
          boolean gotLatLong = false;

          // only use the lat long if the location hasn't been set yet
          if (!hasLocation) {
            float[] latlong = new float[2];
            if (exifReader.getLatLong(latlong)) {
              // The EXIF coordinates replace the metadata with a fresh place holding only latitude
              // and longitude.
              meal.setMetadata(new CustomPlace());
              meal.getMetadata().setLatitude((double) latlong[0]);
              meal.getMetadata().setLongitude(latlong[1]);

              locationFromImage = true;
              gotLatLong = true;
              Log.d("MealActivity", "Setting meal location from exif");
            }
          } else {
            Log.d("MealActivity", "Can't set meal location from exif");
          }

          boolean gotDateTime = false;

          // only use if the created time hasn't been set yet
          if (!hasCreatedTime) {
            String formattedTime = exifReader.getAttribute(ExifInterface.TAG_DATETIME);

            // use the image time as the meal time
            if (formattedTime != null) {
              // EXIF DateTime uses colons in the date and carries no time zone, so it is read in
              // the device's default zone.
              SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
              formatter.setTimeZone(TimeZone.getDefault());
              ParsePosition pp = new ParsePosition(0);
              // The ParsePosition form returns null instead of throwing when the text does not
              // match.
              Date d = formatter.parse(formattedTime, pp);
              if (d != null) {
                mealCalendar.setTime(d);
                meal.setCreated(d.getTime());
                gotDateTime = true;

                Log.d("MealActivity", "Setting meal date time from exif: " + formattedTime + " / " + meal.getCreated() + "/" + d);

              } else {
                Log.e("MealActivity", "Can't get formatter to set meal created time from exif");
              }
            }
          } else {
            Log.d("MealActivity", "Can't set meal created time from exif");
          }
          if (gotLatLong || gotDateTime) {
            requestSave(false);
            // The views are refreshed through runOnUiThread, so this method may run off the UI
            // thread.
            applyExifResult(gotDateTime, gotLatLong);
          }
        } catch (IOException e) {
          Log.e("MealActivity", "Exception updating meal attributes from exif:" + e);
        }
      }
    }
  }

  private void applyExifResult(final boolean gotDateTime, final boolean gotLatLong) {
    runOnUiThread(new ViewRefreshRunnable(this, gotDateTime, gotLatLong));
  }

  /**
   * Attaches the photo at the given path without selecting it in the gallery.
   * 
   * @param imagePath
   */
  boolean attachPhotoPath(final String imagePath, final boolean selectNewPhoto, final boolean isFirstPhotoAdded) {
    return attachPhoto(imagePath, false, isFirstPhotoAdded, null);
  }

  /**
   * Resizes the photo, stores it with the meal and saves the meal. Returns true if the photo was added.
   */
  boolean attachPhoto(String imagePath, boolean selectNewPhoto, boolean isFirstPhotoAdded, final ImageSet imageSet) {
    boolean result = false;
    Uri u = Uri.parse(imagePath);
    File cachedFile = null;
    // Content URIs are first copied to a temp file, because the resize call below takes a file
    // path. The copy is deleted at the end whatever the outcome.
    if ("content".equals(u.getScheme())) {
      cachedFile = copyUriToFile(u);
      if (cachedFile == null) {
        return result;
      }
      imagePath = cachedFile.getAbsolutePath();
    }

    Log.d("MealActivity", "attachPhoto path=" + imagePath + " size=" + photoSize);
    if (isFirstPhotoAdded) {
      readExifData(imagePath);
    }
    // The count before adding is the index the new photo will have, which the select step uses.
    int numPhotos = photoGalleryAdapter == null ? 0 : photoGalleryAdapter.getCount();
    try {
      ParcelablePoint pp = new ParcelablePoint();
      Log.d("MealActivity", "calling resizePhoto on photo process");
      // If the service is not connected yet, photoProcessor is null. The call throws, the
      // exception is logged, and false is returned.
      String tmpImagePath = photoProcessor.resizePhoto(imagePath, photoSize.ordinal(), pp, PhotoSizer.getSizes());
      Log.d("MealActivity", "back from resizePhoto call on photo process");

      // don't add a photo until it has been re-sized to a valid resolution
      if (TextUtils.isEmpty(tmpImagePath)) {
        Log.e("MealActivity", "resized photo was empty, returning false");
        return false;
      }

      // the meal must be saved before a photo can be attached to it
      if (!meal.hasNoteId()) {
        Log.d("MealActivity", "need to save meal to get meal id");

        // saveNow(true) is called here to get a note id, because the new photo is linked to it
        // below.
        mealSaverTask.saveNow(true);
        Log.d("MealActivity", "done saving meal");
      }

      MealPhoto photo = new MealPhoto();
      photo.setMime("image/jpeg");
      // Dimensions are stored as short, so only values up to 32767 are kept intact.
      photo.setWidth((short) pp.x);
      photo.setHeight((short) pp.y);
      photo.setNoteId(meal.getNoteId());
      photo.setMealIdValue(meal.getMealId());
      photo.setPhotoData(photoProcessorSettings);
      // The position is the current photo count, so a new photo is appended at the zero-based end.
      photo.setOrder(meal.getPhotos().size());

      // The stream is closed in finally even if storing the photo throws.
      FileInputStream stream = new FileInputStream(tmpImagePath);
      try {
        mealDaoSession.getMealSyncState().savePhoto(photo, stream, imageSet);
      } finally {
        stream.close();
      }
      meal.addPhoto(photo);

      saveMeal(true);

      Log.d("MealActivity", "done saving photo to meal");

      // delete resized file ASAP
      File tmpFile = new File(tmpImagePath);

      // don't remove the original image when no resized copy was made
      if (tmpFile.exists() && !imagePath.equals(tmpImagePath)) {
        Log.d("MealActivity", "delete resized file path");
        tmpFile.delete();
      }
      result = true;
    } catch (Exception ex) {
      Log.e("MealActivity", "Error adding and importing photo " + imagePath, ex);
    }
    // Clean up temp files
    if (cachedFile != null) {
      cachedFile.delete();
    }
    // Selection is posted to the UI handler, since attaching can run on a background thread.
    if (selectNewPhoto) {
      handler.post(new PhotoSelectRunnable(this, numPhotos));
    }
    return result;
  }

  /***
   * Copies the content of a content provider uri into a new file in the account's temp directory.
   * 
   * @param uri
   *          Content provider where an image would be found.
   * @return File object if it was properly converted, null otherwise.
   */
  private File copyUriToFile(final Uri uri) {
    File copiedFile = null;
    if ("content".equals(uri.getScheme())) {
      Log.d("MealActivity", "convertUriToFilePath() path is actually a content provider uri=" + uri);
      try {
        InputStream in = getContentResolver().openInputStream(uri);
        copiedFile = getPhotoDirectoryFile(loginInfo);
        // A copy of zero bytes counts as a failure, and the partial file is deleted.
        if (FileUtils.copyStream(in, copiedFile) == 0)
          throw new IOException("Couldn't copy file");
      } catch (IOException ex) {
        Log.e("MealActivity", "Error downloading/copying image", ex);
        if (copiedFile != null)
          copiedFile.delete();
        copiedFile = null;
      }
    }
    return copiedFile;
  }

  final void refreshPhotoList() {
    photoGalleryAdapter.refresh();
    updatePhotoVisibility();
    fillPhotoList();
    updatePhotoDots();
  }

  /**
   * Returns the uri of a new file for the camera to write a snapshot to.
   * 
   * @return the uri, or null if no file could be allocated.
   */
  private Uri createSnapshotUri() {
    File f;
    // With gallery saving on, the snapshot goes to the public pictures directory. Otherwise it
    // goes to the account's temp directory.
    if (addToGallery)
      f = createPhotoFile();
    else
      f = getPhotoDirectoryFile(loginInfo);
    return f == null ? null : Uri.fromFile(f);

  }

  private static File getPhotoDirectory() {
    File file = null;

    String state = Environment.getExternalStorageState();
    // A directory is returned only while external storage is mounted; otherwise null.
    if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
      file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EvernoteFood");
    } else {
      Log.d("MealActivity", "Cannot get external storage");
    }
    return file;
  }

  /** Returns a new image file in the public pictures directory. */
  static File createPhotoFile() {
    File file = null;
    File f = getPhotoDirectory();
    if (f != null) {
      // The directory is created on demand. If it cannot be created, null is returned.
      if (!f.exists() && !f.mkdirs()) {
        Log.d("MealActivity", "failed to create directory");
      } else {
        file = new File(f.getPath() + File.separator + newImageFileName());
      }
    }
    return file;
  }

  private static File getPhotoDirectoryFile(LoginInfo loginInfo) {
    File f = null;
    File file = FileUtils.getAccountTempDirectory(loginInfo);
    if (file != null) {
      f = new File(file + File.separator + newImageFileName());
    }
    return f;
  }


  private static String newImageFileName() {
    // Names have one-second resolution, so two calls within the same second give the same name.
    final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    return "IMG_" + timeStamp + ".jpg";
  }

  final void openLocationPicker() {
    // The current place is passed so the picker starts from it. The result returns under request
    // code 102.
    Intent placesIntent = new Intent(this, SelectMealLocationActivity.class);
    placesIntent.putExtra("com.evernote.food.place", meal.getMetadata());
    startActivityForResult(placesIntent, 102);
  }

  protected final void openPlacePicker() {
    Intent placeIntent = new Intent(this, PlacesActivity.class);
    placeIntent.putExtra("com.evernote.food.place", meal.getMetadata());
    // Tells the place picker that the coordinates came from a photo's EXIF data.
    if (locationFromImage)
      placeIntent.putExtra("com.evernote.food.location_from_image", true);
    startActivityForResult(placeIntent, 106);
  }

  protected final void openCuisinePicker() {
    Intent cuisineIntent = new Intent(this, CuisinesActivity.class);
    if (meal.getCuisineId() != null)
      cuisineIntent.putExtra("CurrentCuisineId", meal.getCuisineId());
    startActivityForResult(cuisineIntent, 110);
  }

  final void onPrimaryAction() {
    openPlacePicker();
  }

  final void onSecondaryAction() {
    openCuisinePicker();
  }

  final void openTagEditor() {
    Intent tagEditor = new Intent(this, TagEditActivity.class);
    tagEditor.putExtra("IS_EDIT", true);
    tagEditor.putExtra("USE_MENU", true);
    tagEditor.putExtra("TAG_LIST", tagNames);
    startActivityForResult(tagEditor, 103);
  }

  private void saveThenRun(Runnable r) {
    // Only one save-then-run is active at a time; later requests are dropped while mealSaver is
    // set. If runIfSynced returns true, the field is cleared at once. Otherwise it stays set until
    // notifySyncChanged reports the sync result.
    if (mealSaver == null) {
      mealSaver = new SyncAndRun(this, meal, mealSaverTask);
      SaveHandler handler = new SaveHandler(this);
      if (mealSaver.runIfSynced(r, handler, R.string.syncing_changes, R.string.problem_syncing))
        mealSaver = null;
    }
  }

  void notifySyncChanged(boolean syncResult, Set syncResults) {
    final SyncAndRun saver = mealSaver;
    // A meal without a GUID is treated as a failed sync, whatever the sync reported.
    if (meal == null || !meal.hasGuid())
      syncResult = false;
    if (saver != null)
      saver.onSyncFinished(syncResult, syncResults);
  }

  private void shareNote() {
    saveThenRun(new ShareSettingsLauncher(this));
  }

  private void emailNote() {
    saveThenRun(new EmailLauncher(this));
  }

  /**
   * Requests a save of the Meal.
   * 
   * @param updateTagIds
   *          Whether to save right away instead of scheduling a save.
   */
  final void requestSave(final boolean updateTagIds) {
    saveMeal(updateTagIds);
  }

  /**
   * Fills in a missing created time and title, sets the activity result and saves the meal.
   * 
   * @param updateTagIds
   *          Whether to save right away instead of scheduling a save.
   */
  private void saveMeal(final boolean updateTagIds) {
    // Before every save, a missing created time is taken from the calendar and an empty title is
    // replaced by the generated one. The activity result is refreshed before saving.
    if (!meal.hasCreated()) {
      meal.setCreated(mealCalendar.getTimeInMillis());
    }
    // fallback if the title is empty.
    if (TextUtils.isEmpty(meal.getTitle().trim()))
      meal.setTitle(defaultMealTitle());
    setExitResult();
    if (mealSaverTask != null) {
      // true saves immediately; false only schedules a save.
      if (updateTagIds) {
        mealSaverTask.saveNow(false);
      } else {
        mealSaverTask.markDirty();
      }
    } else {
      Log.e("MealActivity", "MEAL SAVER IS NULL!!!!!!");
    }
  }

  final void animatePopupOut() {
    // The state resets at once. The bubble is hidden at 600 ms, after the 500 ms animation has
    // finished.
    popupState = POPUP_NONE;
    Animation popoff = AnimationUtils.loadAnimation(this, R.anim.shrink_fade_out);
    popoff.setDuration(500);
    popoff.setFillAfter(true);
    popupBubble.startAnimation(popoff);
    handler.postDelayed(new HideViewRunnable(this), 600);
  }

  /**
   * Show the take-photo popup until a meal with a photo has been made.
   */
  private void showFirstRunPopup() {
    // The take-photo bubble keeps appearing until the "MealWithPhoto" preference is set.
    if (!AppPrefs.getPreferences(this).getBoolean("MealWithPhoto", false))
      showPopup(POPUP_PHOTOS);
  }

  private void showPopup(int popupType) {
    // Only one bubble is shown at a time; the previous one is removed first.
    popupContainer.removeAllViews();
    switch (popupType) {
    case POPUP_PHOTOS:
      popupBubble = (ViewGroup) getLayoutInflater().inflate(R.layout.meal_popup_bubble, null, false);
      TextView tv = (TextView) popupBubble.findViewById(R.id.popover_message);
      if (!CameraSupport.hasCamera(this)) {
        tv.setText(R.string.meal_popover_take_photo_no_camera);
        // Without a camera, the left pointer is hidden and the message changes to the no-camera
        // text.
        popupBubble.findViewById(R.id.pointer_left).setVisibility(View.INVISIBLE);
      } else {
        tv.setText(R.string.meal_popover_take_photo);
      }

      popupContainer.addView(popupBubble);
      popupState = POPUP_PHOTOS;
      break;
    case POPUP_DISABLED:
      popupBubble = (ViewGroup) getLayoutInflater().inflate(R.layout.meal_popup_bubble, null, false);
      popupBubble.findViewById(R.id.pointer_right).setVisibility(View.INVISIBLE);
      ((TextView) popupBubble.findViewById(R.id.popover_message)).setText(R.string.feature_unavailable);
      popupContainer.addView(popupBubble);
      popupState = POPUP_DISABLED;
      break;
    default:
      break;
    }
    if (popupBubble != null) {
      // The screen scrolls to the top so the bubble is visible.
      scrollView.scrollTo(0, 0);
      Animation poppedUp = AnimationUtils.loadAnimation(this, R.anim.grow_fade_in);
      poppedUp.setDuration(1000);
      popupBubble.startAnimation(poppedUp);
    }
  }

  public final void onPhotoCaptionChanged(MealPhoto photo) {
    try {
      Log.d("MealActivity", "Detected photo caption changed on photo " + System.identityHashCode(photo) + " new caption is:" + photo.getCaption());
      // A save is requested even when the meal or photo is null, as long as nothing threw before
      // it.
      if (meal != null && photo != null)
        meal.markPhotoChanged(photo);
      requestSave(false);
    } catch (Exception e) {
      Log.e("MealActivity", "Error updating photo " + photo, e);
    }
  }

  private boolean hasNoteExtra() {
    Intent intent = getIntent();
    return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("com.evernote.food.note_id");
  }

  /**
   * Sets the activity result depending on whether the meal was opened from a note and whether it needs saving.
   */
  final void setExitResult() {
    // Opened from a note: result 2 with meal data when a save is still needed, otherwise 3 with
    // only the meal id. New meal: 1 with meal data, otherwise 4.
    if (hasNoteExtra()) {
      if ((meal.getDirtyState() == DirtyState.DIRTY))
        setFilledResult(2);
      else {
        Intent intent = new Intent();
        intent.putExtra("com.evernote.food.ExtraMealId", meal.getMealId());
        setResult(3, intent);
      }
    } else if ((meal.getDirtyState() == DirtyState.DIRTY))
      setFilledResult(1);
    else
      setResult(4);
  }

  /**
   * Sets the given result with an intent describing the meal.
   * 
   * @param resultCode
   */
  private void setFilledResult(final int resultCode) {
    final int photoCount = meal.getPhotos().size();
    final String contentHash = meal.getPhotoUrl();
    Log.d(
      "MealActivity",
      String
        .format(
          "Setting data filled result intent with result=%d, mealId=%d, created=%d, photoCount=%d, contentHash =%s,  title='%s'",
          resultCode, meal.getMealId(), meal.getCreated(), photoCount, contentHash, meal.getTitle()));
    final Intent intent = new Intent();
    intent.putExtra("com.evernote.food.ExtraMealCreated", meal.getCreated());
    intent.putExtra("com.evernote.food.ExtraMealTitle", meal.getTitle());
    intent.putExtra("com.evernote.food.ExtraMealId", meal.getMealId());
    intent.putExtra("com.evernote.food.ExtraMealNumPics", photoCount);
    // The content hash is added only when the meal has one.
    if (meal.hasContentHash())
      intent.putExtra("com.evernote.food.ExtraMealContentHash", meal.getContentHash());
    setResult(resultCode, intent);
  }

  /** This is used to recreate the activity if it gets killed by the system. */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Stored under the same key as the intent extra, so loadMealFromBundle reopens the same note
    // after the activity is recreated.
    if (meal != null && meal.hasNoteId())
      outState.putLong("com.evernote.food.note_id", meal.getNoteId());
    if (photoFileUri != null)
      outState.putParcelable("SI_PHOTO_FILE_URI", photoFileUri);
    if (mealCalendar != null) {
      outState.putSerializable("SI_MEAL_CALENDAR", mealCalendar);
    }
    super.onSaveInstanceState(outState);
  }

  /**
   * Starts loading the notes related to the {@code meal}, cancelling any earlier load.
   */
  private void loadRelatedNotes() {
    // An earlier load is cancelled so only the latest meal's related notes are shown.
    if (relatedNotesLoader != null) {
      relatedNotesLoader.cancel();
    }
    relatedNotesLoader =
      new RelatedNotesLoader(loginInfo, meal, this);
    relatedNotesLoader.setCallback(new PhotoRefreshRunnable(this));
    relatedNotesLoader.load();
  }

  /**
   * Shows the related notes in a simple list, or hides the list if there are none. Clicking a note offers to open it in Evernote.
   */
  void showRelatedNotes(final RelatedNotesLoader notesLoadTask) {
    if (!cleanedUp) {
      Log.d("MealActivity", "" + notesLoadTask.getRelatedNotes().size());
      // With no related notes the whole section is hidden.
      if (notesLoadTask.getRelatedNotes().size() == 0) {
        relatedNotesLayout.setVisibility(View.GONE);
      } else {
        // clear the list, since this is a new search
        relatedNotesList.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (RelatedNote note : notesLoadTask.getRelatedNotes()) {
          // The section layout is passed only for layout parameters; each row is added to the list
          // below.
          View rv = inflater.inflate(R.layout.related_note_element, relatedNotesLayout, false);
          ImageView iv = (ImageView) rv.findViewById(R.id.related_note_element_image);
          TextView titleView = (TextView) rv.findViewById(R.id.related_note_element_title);
          TextView textView = (TextView) rv.findViewById(R.id.related_note_element_text);
          // Thumbnails are decoded on the UI thread. INVISIBLE keeps the image's space, so rows
          // without a thumbnail stay aligned.
          if (note.getThumbnailPath() != null)
            iv.setImageBitmap(BitmapFactory.decodeFile(note.getThumbnailPath()));
          else
            iv.setVisibility(View.INVISIBLE);
          titleView.setText(note.getTitle());
          textView.setText(Html.fromHtml(note.getDisplayText()));
          // The note is stored as the row's tag so the click listener can find it.
          rv.setTag(note);
          rv.setOnClickListener(new PhotoTagClickListener(this));
          relatedNotesList.addView(rv);
        }
        relatedNotesLayout.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Asks the user whether to open the related note in the Evernote app, or to get the app if it isn't installed.
   */
  void promptLaunchEvernote(final RelatedNote relNote) {
    // test to see if the Evernote App is installed
    boolean evernoteInstalled = MarketUtils.isAppInstalled(this, AppRegistry.EVERNOTE);

    final String promptText =
      evernoteInstalled ? getString(R.string.launch_evernote_app_prompt)
        : getString(R.string.launch_evernote_marketplace_prompt);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(promptText).setCancelable(false).setPositiveButton(R.string.Yes,
      new ExportDialogClickListener(this, evernoteInstalled, relNote)).setNegativeButton(R.string.No, new DialogCancelListener(this));
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * launch the Evernote note view application
   * 
   * @param relNote
   * @return whether the app could be started
   */
  boolean viewNoteInApp(RelatedNote relNote) {
    boolean result = false;
    try {
      Intent intent = new Intent();
      intent.setAction("com.evernote.action.VIEW_NOTE");
      intent.putExtra("NOTE_GUID", relNote.getGuid());
      startActivity(intent);
      result = true;
    } catch (Exception e) {
      Log.e("MealActivity", "Error launching Evernote app");
    }
    return result;
  }

  /**
   * Reloads the meal's note to pick up a newly assigned GUID and USN.
   */
  public final void checkMealGuid() {
    if (meal != null && meal.hasNoteId()) {
      // The GUID is copied only when the meal had none before, which also restarts the
      // related-notes search. The USN is updated whenever it differs.
      final boolean hasGuidValue = meal.hasGuid();
      try {
        Log.d("MealActivity", "Checking for meal Guid");
        ClientNote note = noteDao.getNoteById(meal.getNoteId());

        if (note == null) {
          return;
        }

        Log.d("MealActivity", "Got a new meal GUID - invalidating options menu.  Guid is " + note.getGuid() + " and USN is " + note.getUpdateSequenceNum());
        if (!hasGuidValue && note.hasGuid()) {
          meal.setGuid(note.getGuid());
          loadRelatedNotes();
        }
        // also check for the USN
        if (meal.getUpdateSequenceNum() != note.getUpdateSequenceNum()) {

          Log.d("MealActivity", "Got new USN for meal " + meal + ": " + note.getUpdateSequenceNum());
          meal.setUpdateSequenceNum(note.getUpdateSequenceNum());
        }
      } catch (final Exception e) {
        Log.e("MealActivity", "checkForMealGuid: Error getting GUID for note " + meal.getNoteId(), e);
        return;
      }
      if (!hasGuidValue && meal.hasGuid()) {
        // The UI is updated only when a GUID was newly gained, through runOnUiThread, so this may
        // run off the UI thread.
        runOnUiThread(new ActivityUpdateRunnable(this));
      }
    }
  }
  
}
