/*
 * Pages through a list of MealPhoto items, inflating one view per page whose caption EditText is
 * bound through PhotoCaptionBinder. Each photo is shown from BitmapCache, or a
 * GalleryImageCallback load is queued on ImageLoader. Pages are matched to photos through tags:
 * the caption field and the image hold the photo id, and a page whose load was queued holds its
 * MealPhoto. setPrimaryItem shows the current page's caption; fade-ins attach a
 * VisibilityAnimationListener, and fade-outs start from a StartAnimationTask posted after
 * CAPTION_DELAY. releaseViews drops the container and the binder, after which destroyItem neither
 * removes pages nor unbinds captions.
 */
package com.evernote.food.meal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.evernote.food.R;
import com.evernote.food.PhotoCaptionBinder;
import com.evernote.food.dao.DaoLocks;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.photo.ImageCallback;
import com.evernote.food.photo.ImageLoader;
import com.evernote.food.photo.ImageRequest;
import com.evernote.food.photo.ResizeMode;
import com.evernote.ui.food.BitmapCache;
import com.evernote.ui.food.CachedBitmapEntry;

import java.util.List;

/**
 * Adapter for the meal photo pager. Handles transitions between photos and the captions on
 * photos.
 */
public final class MealGalleryAdapter extends PagerAdapter {

  /**
   * Milliseconds before a fade-out animation starts, used with postDelayed.
   */
  private static final int CAPTION_DELAY = 3000;

  /**
   * Only the first empty caption fades in automatically; later empty captions appear only when the
   * photo is tapped.
   */
  private boolean firstTime;

  /**
   * The last container passed to instantiateItem; destroyItem removes pages from it, and
   * releaseViews empties and clears it.
   */
  private ViewGroup container;
  private BitmapCache imageCache;
  private Handler handler;

  private PhotoCaptionBinder captionHandler;

  /**
   * One MealPhoto per page.
   */
  private final List meals;
  private final Activity activity;
  private ImageLoader photoLoader;

  /**
   * The page last passed to setPrimaryItem, which showCurrentCaption and resetCaption act on.
   */
  private int currentPosition;
  private Object currentView;
  /**
   * Listener of the latest fade-in; resetCaption replaces it with one that has no caption box.
   */
  VisibilityAnimationListener captionAnimator;

  private DaoLocks dao;

  /**
   * Lets the caption animation listeners start a fade-out of a caption.
   */
  static void startFadeOut(MealGalleryAdapter adapter, EditText captionBox, boolean keepVisibility,
      VisibilityAnimationListener existingListener) {
    // Static so the listener classes can reach the private fadeOutCaption.
    adapter.fadeOutCaption(captionBox, keepVisibility, existingListener);
  }

  public MealGalleryAdapter(Activity activity, List meals, PhotoCaptionBinder captionHandler,
      DaoLocks dao, Handler handler) {
    super();
    this.firstTime = true;

    this.activity = activity;
    this.meals = meals;
    this.dao = dao;
    this.captionHandler = captionHandler;
    this.imageCache = BitmapCache.getInstance();
    this.photoLoader = ImageLoader.getInstance();
    this.handler = handler;
  }

  @Override
  public final int getCount() {
    return meals.size();
  }

  @Override
  public final boolean isViewFromObject(View view, Object obj) {
    return view == obj;
  }

  @Override
  public final int getItemPosition(Object object) {
    // -2 is PagerAdapter.POSITION_NONE, so untagged pages, including those served from the cache,
    // are recreated on refresh, and tagged pages report their current index.
    MealPhoto currentLoop = (MealPhoto) ((View) object).getTag();

    if (currentLoop == null) {
      return -2;
    }

    int position = this.meals.indexOf(currentLoop);
    return position != -1 ? position : -2;
  }

  @Override
  public final Object instantiateItem(ViewGroup container, int position) {
    int count = getCount();

    // With no photos there is no page object, which destroyItem tolerates.
    if (count == 0) {
      return null;
    }

    // Current item is a combination of count and position
    position %= count;
    // After the wrap, position 7 with 5 photos selects index 2.
    MealPhoto mealPhoto = (MealPhoto) meals.get(position);

    this.container = container;

    View view = activity.getLayoutInflater().inflate(R.layout.meal_gallery_element, container,
        false);
    container.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // A null photo gets an empty page with no caption or image binding.
    if (mealPhoto == null) {
      return view;
    }

    EditText captionField = (EditText) view.findViewById(R.id.meal_gallery_caption);
    PhotoCaptionBinder captionHandler = this.captionHandler;

    if (captionHandler != null) {
      if (captionField.getTag() != null) {
        captionHandler.unbindEditText(((Long) captionField.getTag()).longValue(), captionField);
      }

      // An IllegalArgumentException from binding is logged, and the page still shows its photo.
      try {
        captionHandler.bindEditText(mealPhoto, captionField, 0);
      } catch (IllegalArgumentException iae) {
        Log.e("MealGalleryPhotosAdapter", "problem adding caption changed handler", iae);
      }
    }

    // Lets destroyItem unbind this caption by photo id.
    captionField.setTag(Long.valueOf(mealPhoto.getPhotoId()));

    ImageView photoHolder = (ImageView) view.findViewById(R.id.meal_gallery_image);
    Long previousId = (Long) photoHolder.getTag();

    Drawable currentDrawable = photoHolder.getDrawable();
    boolean recycled =
        currentDrawable instanceof BitmapDrawable && ((BitmapDrawable) currentDrawable).getBitmap() != null
            && ((BitmapDrawable) currentDrawable).getBitmap().isRecycled();


    // A freshly inflated image has no tag, so this branch runs for every new page.
    if (previousId == null || previousId.longValue() != mealPhoto.getPhotoId() || recycled) {

      view.setOnClickListener(new GalleryPhotoClickListener(this));

      CachedBitmapEntry entryRequest = new CachedBitmapEntry();
      entryRequest.resourceId = mealPhoto.getResourceId();
      entryRequest.resourceUsn = mealPhoto.getUsn();
      // Gallery pages use the FitWidth size, not the list thumbnail sizes.
      entryRequest.kind = ResizeMode.FitWidth;

      Bitmap photo = (Bitmap) imageCache.get(entryRequest);

      if (photo != null && !photo.isRecycled()) {
        photoHolder.setTag(Long.valueOf(mealPhoto.getPhotoId()));
        photoHolder.setImageBitmap(photo);
        photoHolder.setScaleType(ImageView.ScaleType.CENTER_CROP);
      } else {
        // A centered loading drawable is shown until the callback displays the bitmap
        // center-cropped.
        photoHolder.setImageResource(R.drawable.photo_loading);
        photoHolder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        photoHolder.setTag(Long.valueOf(mealPhoto.getPhotoId()));


        final DaoLocks lockedDao = this.dao;
        final MealPhoto finalPhoto = mealPhoto;
        final CachedBitmapEntry finalRequest = entryRequest;
        ImageCallback imageCallback = new GalleryImageCallback(this, lockedDao, finalPhoto, finalRequest);


        // The photo id sent with the request matches the tag GalleryImageCallback.isStillWanted
        // checks.
        photoLoader.enqueue(new ImageRequest(handler, photoHolder, imageCallback, mealPhoto.getPhotoId(),
            entryRequest, ImageView.ScaleType.CENTER_CROP));
        // Only pages with a queued load carry their MealPhoto for getItemPosition.
        view.setTag(mealPhoto);
      }
    }

    return view;
  }

  @Override
  public final void setPrimaryItem(ViewGroup container, int position, Object object) {
    // Repeated calls for the same page do nothing, so caption animations are not restarted.
    if ((position != currentPosition) || (object != null && object != currentView)) {
      currentPosition = position;
      currentView = object;
      selectView((View) object);
    }
  }

  public final void resetCaption() {
    // Then hides the current page's caption at once, dropping its focus and any running animation.
    captionAnimator = new VisibilityAnimationListener(this, null, false, false);

    if (currentView != null && currentView instanceof View) {
      EditText caption = (EditText) ((View) currentView).findViewById(R.id.meal_gallery_caption);
      if (caption != null) {
        caption.clearFocus();
        caption.clearAnimation();
        caption.setVisibility(View.GONE);
      }
    }
  }

  public final void showCurrentCaption() {
    if (currentView != null && currentView instanceof View) {
      showCaption((View) currentView);
    }

  }

  public final void refresh() {
    // Page reuse is decided per page by getItemPosition.
    this.notifyDataSetChanged();
  }

  private void selectView(View view) {
    showCaption(view);
  }

  private void showCaption(View view) {
    if (view != null) {
      EditText captionBox = (EditText) view.findViewById(R.id.meal_gallery_caption);
      if (captionBox != null) {
        setCaptionFocusListener(captionBox);

        // A non-empty caption is made visible and faded in; an empty one fades in, kept visible,
        // only on the first selection.
        if (captionBox.getText().length() != 0) {
          // We have a caption for this photo
          captionBox.setVisibility(View.VISIBLE);
          fadeInCaption(captionBox, true, false);
          captionBox.setFocusableInTouchMode(true);
        } else {
          if (firstTime) {
            // Show the empty caption box only the first time
            firstTime = false;
            fadeInCaption(captionBox, false, true);
          }
        }
      }
    }
  }

  /**
   * Handles touches on photos.
   * 
   * @param view View that displays the image.
   */
  final void onPhotoClick(View view) {
    EditText captionBox;
    captionBox = (EditText) view.findViewById(R.id.meal_gallery_caption);
    // Taps only reveal empty captions; a non-empty caption is not affected here.
    if (captionBox != null && captionBox.getText().length() == 0) {
      fadeInCaption(captionBox, true, true);
    }
  }

  private void setCaptionFocusListener(EditText captionBox) {
    if (captionBox != null) {
      final EditText captionField = captionBox;
      // The focus listener is replaced each time the caption is shown.
      captionBox.setOnFocusChangeListener(new CaptionFocusListener(this, captionField));
    }
  }



  private void fadeInCaption(EditText captionBox, boolean withDelay, boolean keepVisibility) {
    // withDelay true loads meal_photo_caption_fadein, and false loads the _delayed variant.
    Animation anim =
        AnimationUtils.loadAnimation(activity, withDelay ? R.anim.meal_photo_caption_fadein
            : R.anim.meal_photo_caption_fadein_delayed);

    // Made focusable in touch mode so the user can tap into the caption to edit it.
    captionBox.setFocusableInTouchMode(true);
    captionBox.clearAnimation();

    captionAnimator = new VisibilityAnimationListener(this, captionBox, withDelay, keepVisibility);
    anim.reset();
    anim.setAnimationListener(captionAnimator);
    captionBox.startAnimation(anim);
  }

  private void fadeOutCaption(EditText captionBox, boolean keepVisibility,
      VisibilityAnimationListener existingListener) {

    // keepVisibility picks the fast fade-out, otherwise the slow one.
    Animation anim =
        AnimationUtils.loadAnimation(activity, keepVisibility ? R.anim.meal_photo_caption_fadeout_delayed_fast
            : R.anim.meal_photo_caption_fadeout_delayed_slow);

    anim.reset();
    anim.setAnimationListener(new HideAnimationListener(this, captionBox, existingListener));
    captionBox.clearAnimation();

    // The running animation is cleared now, but the fade-out only starts after CAPTION_DELAY (3000
    // ms) through StartAnimationTask.
    captionBox.postDelayed(new StartAnimationTask(this, existingListener, captionBox, anim),
        CAPTION_DELAY);
  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    if (object == null) {
      return;
    }

    // The page root from the inflated layout is treated as a ViewGroup.
    ViewGroup layout = (ViewGroup) object;
    layout.setOnClickListener(null);
    EditText captionField = (EditText) layout.findViewById(R.id.meal_gallery_caption);
    if (captionField != null) {
      Long photoId = ((Long) captionField.getTag());

      PhotoCaptionBinder captionHandler = this.captionHandler;
      // After releaseViews the binder is null, so no unbinding happens.
      if (captionHandler != null && photoId != null) {
        captionHandler.unbindEditText(photoId.longValue(), captionField);
        // Clear the previous caption bindings
        captionField.setOnFocusChangeListener(null);
      }
      layout.removeView(captionField);
    }
    // Uses the stored container rather than the argument; after releaseViews it is null and the
    // page is left in place.
    if (container != null) {
      container.removeView(layout);
    }
  }

  public final void releaseViews() {
    if (container != null) {
      int nViews = container.getChildCount();

      // A failure on one child is logged and the loop moves on to the next.
      for (int i = 0; i < nViews; ++i) {
        try {
          View childView = container.getChildAt(i);
          if (childView != null && childView instanceof ViewGroup) {
            ((ViewGroup) childView).removeAllViews();
          }
        } catch (Exception ex) {
          Log.e("MealGalleryPhotosAdapter", "Error cleaning up views");
        }
      }
      container = null;
    }

    captionHandler = null;
    currentView = null;
  }
}
