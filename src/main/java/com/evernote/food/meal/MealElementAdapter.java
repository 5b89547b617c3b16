/*
 * Backs the meal list with a list of Meal objects and binds each row to a meal's group header,
 * sync indicator, title, date, place and up to three photo thumbnails. Rows reuse a
 * MealElementViewHolder kept in the row view's tag. Thumbnail views are tagged with the photo's
 * row id, so a row bound again to the same photo skips reloading. Thumbnails are taken from
 * BitmapCache first; on a miss, a MealThumbnailCallback request is queued on ImageLoader with the
 * adapter's handler. addMeal and updateMeal re-sort newest first when the new or changed date may
 * move a meal, and the list-changing methods end with notifyDataSetChanged.
 */
package com.evernote.food.meal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.dao2.Resource;
import com.evernote.codec.HexUtil;
import com.evernote.food.R;
import com.evernote.food.dao.DaoLocks;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.photo.ImageCallback;
import com.evernote.food.photo.ImageLoader;
import com.evernote.food.photo.ImageRequest;
import com.evernote.food.photo.PhotoSizer;
import com.evernote.food.photo.ResizeMode;
import com.evernote.food.sync.FoodSyncTracker;
import com.evernote.ui.food.BitmapCache;
import com.evernote.ui.food.CachedBitmapEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for displaying the list of user's meals and allowing some manipulation of these meals.
 */
public final class MealElementAdapter extends BaseAdapter {

  /**
   * This is the only row layout; group headers are shown or hidden inside it rather than using a
   * second layout.
   */
  private static final int NORMAL_LAYOUT = R.layout.meal_list_element;

  /**
   * Handed to every ImageRequest this adapter queues.
   */
  private Handler handler;

  /**
   * Checked before any thumbnail load is queued; clearCache evicts everything in it.
   */
  private BitmapCache imageCache;
  private ImageLoader photoLoader;

  /**
   * Medium date style in the default locale; format(Object) accepts the meal's Long date as
   * milliseconds since the epoch.
   */
  private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);

  /**
   * Raw list of Meal objects, possibly null, which getCount reports as 0. addMeal and a
   * date-changing updateMeal replace it with a new ArrayList, while deleteMeal removes from it in
   * place.
   */
  private List meals;
  private Activity activity;

  private DaoLocks dao;

  /**
   * When false, only position 0 shows a header; when true, a header also appears wherever the
   * group title changes.
   */
  private boolean grouped;

  public MealElementAdapter(DaoLocks dao, Activity activity, List meals, Handler handler) {
    super();
    this.activity = activity;
    this.dao = dao;

    this.imageCache = BitmapCache.getInstance();
    this.photoLoader = ImageLoader.getInstance();

    this.handler = handler;

    this.meals = meals;
  }

  
  /**
   * Sets the meal List
   * 
   * @param meals Meals to set
   */
  public final void setMeals(List meals) {
    // The list is taken as given and is not sorted here.
    this.meals = meals;
    this.notifyDataSetChanged();
  }

  /**
   * Deletes the specified meal from the meal list.
   * 
   * @param mealId Id of the meal to remove.
   */
  public final void deleteMeal(long mealId) {
    // A missing id is only logged, and the list stays unchanged with no notify.
    int pos = findPosition(mealId);

    if (pos == -1) {
      Log.e("MealElementAdapter", "Can't find a meal we are supposed to be deleting: " + mealId);
      return;
    }

    meals.remove(pos);
    notifyDataSetChanged();
  }

  /**
   * Linear scan returning the index of the first meal with a matching meal id, or -1 when the list
   * is null or has no match.
   */
  private int findPosition(long mealId) {
    int rv = -1;

    if (meals != null) {
      int idx = 0;

      for (Meal meal : (List<Meal>) meals) {
        if (meal.getMealId() == mealId) {
          rv = idx;
          break;
        }
        ++idx;
      }

    }

    return rv;
  }

  /**
   * Updates the meal upon changes in the meal editor. Position of the element may change.
   * 
   * @param mealId Id of the meal to update.
   * @param data Data of the meal.
   * @param date Date of the meal.
   * @param location Location of this meal.
   * @param photoCount Number of photos associated with meal.
   * @return Position of the meal after the update, or -1 if it wasn't found.
   */
  public final int updateMeal(long mealId, byte[] data, long date, String location,
      int photoCount) {
    int pos = findPosition(mealId);

    if (pos == -1) {
      Log.e("MealElementAdapter", "Can't find a meal we are supposed to be updating: " + mealId);
      return -1;
    }

    Meal meal = (Meal) meals.get(pos);

    // Compared before setDate so that only a real date change triggers a re-sort.
    boolean orderChanged = meal.getDate() != date;
    meal.setContentHash(data);
    meal.setTitle(location);

    List mealPhotos = meal.getPhotos();

    // Only grows the photo list, with empty MealPhoto placeholders, up to photoCount; extra photos
    // are never removed and a null list is left alone. For example, 1 photo with photoCount 3 adds
    // 2 placeholders.
    if (mealPhotos != null && mealPhotos.size() < photoCount) {
      int numMissing = photoCount - mealPhotos.size();
      for (int i = 0; i < numMissing; ++i) {
        meal.addPhoto(new MealPhoto());
      }
    }

    if (orderChanged) {
      meal.setDate(date);
      // We need to find where to be positioned
      ArrayList allMeals = new ArrayList();
      allMeals.addAll(meals);
      sortMeals(allMeals);
      meals = allMeals;
    }

    notifyDataSetChanged();
    // Searched again because the sort may have moved the meal.
    return findPosition(mealId);
  }

  private void sortMeals(ArrayList allMeals) {
    // Descending by date; Collections.sort is stable, so meals with equal dates keep their
    // relative order.
    Collections.sort(allMeals, new MealDateComparator(this));
  }

  /**
   * Adds a new meal to the list. Position of the element may vary.
   * 
   * @param guid Id of the meal.
   * @param data Data of the meal.
   * @param lid Location of the meal.
   * @param dateMod Date of the meal.
   * @param photoCount Number of photos associated with the meal.
   * @return Updated position of the meal.
   */
  public final int addMeal(long guid, byte[] data, String lid, long dateMod, int photoCount) {
    // The new meal goes first, followed by all existing meals.
    ArrayList allMeals = new ArrayList();

    Meal newMeal = new Meal();
    newMeal.setMealId(guid);
    newMeal.setTitle(lid);
    newMeal.setDate(dateMod);
    newMeal.setContentHash(data);

    // The placeholders give the row the right photo count for bindPhotos.
    for (int i = 0; i < photoCount; ++i) {
      MealPhoto mealPhoto = new MealPhoto();
      newMeal.addPhoto(mealPhoto);
    }

    allMeals.add(newMeal);
    if (meals != null && meals.size() > 0) {
      allMeals.addAll(meals);
      // The sort is skipped when the current first meal is not newer, because the new meal then
      // already belongs at the front of a newest-first list. With a top date of 100, dateMod 150
      // needs no sort, while dateMod 50 sorts and moves the meal down.
      if (((Meal) meals.get(0)).getDate() > dateMod) {
        sortMeals(allMeals);
      }
    }
    meals = allMeals;
    notifyDataSetChanged();

    return findPosition(guid);
  }

  /**
   * Returns a list of meals currently managed by adapter.
   * 
   * @return List of meals.
   */
  public final List getMeals() {
    return meals;
  }

  /**
   * Returns meal identified by the Id.
   * 
   * @param id Id of the requested meal
   * @return Requested Meal object or <b>null</b> if there's no such meal.
   */
  public final Meal getMealById(long id) {
    // Linear search that returns null for a null list or an unknown id.
    Meal rv = null;

    if (meals != null) {
      Iterator i = meals.iterator();
      Meal meal = null;

      while (i.hasNext()) {
        meal = (Meal) i.next();

        if (meal.getMealId() == id) {
          rv = meal;
          break;
        }
      }
    }

    return rv;
  }

  /**
   * Clears image cache
   */
  public final void clearCache() {
    imageCache.evictAll();
  }

  @Override
  public final Object getItem(int position) {
    return getMeal(position);
  }

  @Override
  public final long getItemId(int position) {
    Meal meal = this.getMeal(position);
    // Uses the meal's row id, not its meal id, and -1 for out-of-range positions.
    return meal == null ? -1 : meal.getRowId();
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // Type 1 means this row shows its group header.
    int type = getItemViewType(position);
    View rv;

    rv = prepareItemView(parent, convertView);

    MealElementViewHolder viewHolder = (MealElementViewHolder) rv.getTag();
    // Reset first so a recycled holder never keeps an earlier meal's id when this position holds
    // null.
    viewHolder.rowId = -1;

    // Unlike getMeal, this indexes directly, so position must be within the list.
    Meal meal = (Meal) meals.get(position);

    if (meal != null) {
      viewHolder.rowId = meal.getRowId();

      bindGroupHeader(type, viewHolder, meal);
      bindSyncState(viewHolder, meal);
      viewHolder.title.setText(meal.getTitle());
      viewHolder.date.setText(dateFormat.format(meal.getDate()));


      // Falls back to an empty string so a recycled row does not keep the previous meal's place.
      viewHolder.place.setText(meal.getMetadata().hasPlace() ? meal.getMetadata().getPlace() : "");
      bindPhotos(viewHolder, meal);
    }
    return rv;
  }

  /**
   * Inflates and wires a holder only when there is nothing to recycle; a recycled view already
   * carries its holder in its tag.
   */
  private View prepareItemView(ViewGroup parent, View convertView) {
    View view = convertView;

    if (view == null) {
      view = activity.getLayoutInflater().inflate(NORMAL_LAYOUT, parent, false);

      MealElementViewHolder viewHolder = new MealElementViewHolder();
      viewHolder.groupHeader = (TextView) view.findViewById(R.id.meal_list_element_group);
      viewHolder.syncLayout = view.findViewById(R.id.sync_layout);
      viewHolder.syncProgress = view.findViewById(R.id.sync_progress);
      viewHolder.pendingSyncCircle = view.findViewById(R.id.pending_sync_circle);
      viewHolder.title = (TextView) view.findViewById(R.id.meal_list_element_title);
      viewHolder.date = (TextView) view.findViewById(R.id.meal_list_element_date);
      viewHolder.place = (TextView) view.findViewById(R.id.meal_list_element_place);
      viewHolder.rect = view.findViewById(R.id.meal_list_element_rect);
      viewHolder.photosContainer = view.findViewById(R.id.meal_list_element_photos);
      // The photo strip height is fixed to PhotoSizer's pixel size for ResizeMode.Thumbnail.
      viewHolder.photosContainer.getLayoutParams().height = PhotoSizer.pixelSizeFor(ResizeMode.Thumbnail);
      // Three slots; bindPhotos uses this length to pick its layout and loop bounds.
      viewHolder.photos = new ImageView[3];
      viewHolder.photos[0] = (ImageView) view.findViewById(R.id.meal_list_element_photo1);
      viewHolder.photos[1] = (ImageView) view.findViewById(R.id.meal_list_element_photo2);
      viewHolder.photos[2] = (ImageView) view.findViewById(R.id.meal_list_element_photo3);

      view.setTag(viewHolder);
    }
    return view;
  }

  private static void bindGroupHeader(int type, MealElementViewHolder viewHolder, Meal meal) {
    viewHolder.groupHeader.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    if (type == 1) {
      String header = meal.getGroupTitle();
      viewHolder.groupHeader.setText(header);
    }
  }

  /**
   * Picks a layout by photo count. With none, a centered placeholder fills the first slot. With
   * one or two, only the first photo is shown as a WideThumbnail. With three or more, the first
   * three are shown as Thumbnails.
   */
  private void bindPhotos(MealElementViewHolder viewHolder, Meal meal) {
    ImageView[] photoViews = viewHolder.photos;

    for (ImageView v : photoViews) {
      // Every slot is reset first because the view may be recycled from a row with a different
      // photo count.
      v.setBackgroundResource(R.color.thumbnail_bg_loading);
      v.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
    }

    viewHolder.rect.setVisibility(View.GONE);

    List meaLPhotos = meal.getPhotos();

    int allPhotos = meaLPhotos.size();

    MealPhoto mealPhoto;

    // Cleared so only the no-photo case shows the meal_no_image_bg color.
    viewHolder.photosContainer.setBackgroundDrawable(null);

    // Width 0 with weight 1 lets the first slot share the row's width; the no-photo branch then
    // switches it to wrap content.
    photoViews[0].getLayoutParams().width = 0;
    photoViews[0].getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
    ((LinearLayout.LayoutParams) photoViews[0].getLayoutParams()).weight = 1.0F;

    if (allPhotos == 0) {
      viewHolder.photosContainer.setBackgroundResource(R.color.meal_no_image_bg);
      photoViews[0].setScaleType(ImageView.ScaleType.CENTER);
      ((LinearLayout.LayoutParams) photoViews[0].getLayoutParams()).weight = 1.0F;
      photoViews[0].getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
      photoViews[0].getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
      photoViews[0].setBackgroundDrawable(null);
      photoViews[0].setImageResource(R.drawable.browser_placeholder);
      photoViews[0].setVisibility(View.VISIBLE);
      // Tags are cleared so a later bind's loadThumbnail does not treat these slots as already
      // showing a photo.
      photoViews[0].setTag(null);
      photoViews[1].setVisibility(View.GONE);
      photoViews[1].setTag(null);
      photoViews[2].setVisibility(View.GONE);
      photoViews[2].setTag(null);
    } else if (allPhotos < photoViews.length) {
      // With fewer photos than slots, for example 2, only the first is shown and the second is
      // hidden.
      mealPhoto = (MealPhoto) meaLPhotos.get(0);
      photoViews[0].setVisibility(View.VISIBLE);
      photoViews[1].setVisibility(View.GONE);
      photoViews[1].setTag(null);
      photoViews[2].setVisibility(View.GONE);
      photoViews[2].setTag(null);

      // On a cache miss the slot shows the loading color, or gray for an unavailable photo, and a
      // load is queued.
      if (!loadThumbnail(mealPhoto, photoViews[0], ResizeMode.WideThumbnail)) {
        // requestThumbnail sets this tag again only for loadable photos, so an unloadable photo
        // leaves the slot untagged.
        photoViews[0].setTag(null);
        photoViews[0].setImageBitmap(null);
        if (!mealPhoto.isUnavailable()) {
          photoViews[0].setBackgroundResource(R.color.thumbnail_bg_loading);
        } else {
          photoViews[0].setBackgroundResource(R.color.thumbnail_bg_gray);
        }
        requestThumbnail(mealPhoto, photoViews[0], ResizeMode.WideThumbnail);
      }

    } else {
      // If we have three or more photos, we show only first three in list
      for (int i = 0; i < photoViews.length; ++i) {
        // Safe because this branch runs only when there are at least as many photos as slots.
        mealPhoto = (MealPhoto) meaLPhotos.get(i);
        photoViews[i].setVisibility(View.VISIBLE);
        if (!loadThumbnail(mealPhoto, photoViews[i], ResizeMode.Thumbnail)) {
          photoViews[i].setImageBitmap(null);
          photoViews[i].setTag(null);
          if (!mealPhoto.isUnavailable()) {
            photoViews[i].setBackgroundResource(R.color.thumbnail_bg_loading);
          } else {
            photoViews[i].setBackgroundResource(R.color.grey_line);
          }
          requestThumbnail(mealPhoto, photoViews[i], ResizeMode.Thumbnail);
        }

      }
    }

  }

  /**
   * Returns true when the view already shows this photo or a cached bitmap was applied; false
   * tells the caller to show a placeholder and request a load.
   */
  private boolean loadThumbnail(MealPhoto mealPhoto, ImageView photoView, ResizeMode resizeMode) {
    Object tag = photoView.getTag();
    Drawable existing = photoView.getDrawable();
    // A recycled bitmap must be reloaded even if the tag matches, because it can no longer be
    // drawn.
    boolean isRecycled =
        (existing instanceof BitmapDrawable && ((BitmapDrawable) existing).getBitmap() != null && ((BitmapDrawable) existing)
            .getBitmap().isRecycled());
    // A slot whose load is still queued also has a matching tag and a null drawable, so it returns
    // true and no second request is queued.
    if (tag == null || ((Long) tag).longValue() != mealPhoto.getRowId() || isRecycled) {
      // The cache key is the resource id, resource usn and resize kind.
      CachedBitmapEntry entryRequest = new CachedBitmapEntry();
      entryRequest.resourceId = mealPhoto.getResourceId();
      entryRequest.resourceUsn = mealPhoto.getResourceUsn();
      entryRequest.kind = resizeMode;

      Bitmap photo = (Bitmap) imageCache.get(entryRequest);

      if (photo != null && !photo.isRecycled()) {
        // The tag is set only on a hit, so later binds and isStillWanted see which photo the view
        // holds.
        photoView.setTag(Long.valueOf(mealPhoto.getRowId()));
        photoView.setImageBitmap(photo);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return true;
      }
      return false;
    } else {
      return true;
    }
  }

  private void requestThumbnail(MealPhoto mealPhoto, ImageView photoView, ResizeMode size) {
    // Photos that are not loadable get no request and keep their placeholder color.
    if (mealPhoto.isLoadable()) {
      ImageCallback imageCallback;

      // Tagging before queuing lets MealThumbnailCallback.isStillWanted reject the result if the
      // view is rebound to another photo in the meantime.
      photoView.setTag(Long.valueOf(mealPhoto.getRowId()));

      CachedBitmapEntry entryRequest = new CachedBitmapEntry();
      entryRequest.resourceId = mealPhoto.getResourceId();
      entryRequest.resourceUsn = mealPhoto.getResourceUsn();
      entryRequest.kind = size;

      imageCallback = new MealThumbnailCallback(this, dao, mealPhoto, entryRequest);
      photoLoader.enqueue(new ImageRequest(handler, photoView, imageCallback, mealPhoto.getRowId(),
          entryRequest, ImageView.ScaleType.CENTER_CROP));
    }
  }

  private static void bindSyncState(MealElementViewHolder viewHolder, Meal meal) {
    // The sync progress is shown while the meal itself or any of its resources is syncing;
    // otherwise the pending sync indicator reflects whether the meal still waits for sync.
    FoodSyncTracker fst = FoodSyncTracker.getCurrentSyncSet();

    // An unsynced meal shows progress without asking the tracker.
    if (!meal.isSynced()) {
      viewHolder.syncProgress.setVisibility(View.VISIBLE);
      viewHolder.pendingSyncCircle.setVisibility(View.GONE);
      viewHolder.syncLayout.setVisibility(View.VISIBLE);
    } else {
      String hexHash;
      hexHash = HexUtil.bytesToHex(meal.getContentHash());
      if (fst.isSyncing(meal.getGuid(), hexHash)) {
        // Meal itself is syncing, we're done
        viewHolder.syncProgress.setVisibility(View.VISIBLE);
        viewHolder.pendingSyncCircle.setVisibility(View.GONE);
        viewHolder.syncLayout.setVisibility(View.VISIBLE);
        return;
      }

      for (Resource relation : (List<Resource>) (List) meal.getResources()) {
        // Resources without data or a body hash are skipped, since there is no hash to check.
        if (relation.getData() == null || relation.getData().getBodyHash() == null) {
          continue;
        }

        hexHash = HexUtil.bytesToHex(relation.getData().getBodyHash());
        if (fst.isSyncing(relation.getGuid(), hexHash)) {
          // One of the meal's resources is syncing, we're done
          viewHolder.syncProgress.setVisibility(View.VISIBLE);
          viewHolder.pendingSyncCircle.setVisibility(View.GONE);
          viewHolder.syncLayout.setVisibility(View.VISIBLE);
          return;
        }
      }

      // When not tracked, INVISIBLE rather than GONE keeps the indicator's space, so rows stay
      // aligned.
      viewHolder.syncProgress.setVisibility(View.GONE);
      // Tracking is looked up by meal id, while the syncing checks above use guids and hashes.
      boolean tagPending = fst.isTracked(meal.getMealId());
      viewHolder.syncLayout.setVisibility(tagPending ? View.VISIBLE : View.INVISIBLE);
      viewHolder.pendingSyncCircle.setVisibility(tagPending ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public final int getCount() {
    return meals == null ? 0 : meals.size();
  }

  public final Meal getMeal(int position) {
    Meal meal = null;

    // Bounds-checked, so out-of-range positions and a null list give null.
    if (meals != null && position >= 0 && position < meals.size()) {
      meal = (Meal) meals.get(position);
    }

    return meal;
  }

  @Override
  public final int getItemViewType(int position) {
    int rv;
    // Position 0 always gets a header. Later rows get one only in grouped mode when the group
    // title differs from the previous row's, ignoring case; for example, titles Lunch, lunch,
    // Dinner give 1, 0, 1.
    if (position == 0) {
      rv = 1;
    } else {
      rv = grouped ? titlesDiffer(getMeal(position).getGroupTitle(), getMeal(position - 1).getGroupTitle()) : 0;

    }

    return rv;
  }

  private static int titlesDiffer(String title1, String title2) {
    int rv;

    // Two nulls count as equal and a single null as different; otherwise the comparison ignores
    // case.
    if (title1 == null || title2 == null) {
      if (title1 != title2) {
        rv = 1;
      } else {
        rv = 0;
      }
    } else {
      rv = title1.equalsIgnoreCase(title2) ? 0 : 1;
    }
    return rv;
  }

  @Override
  public final int getViewTypeCount() {
    return 1;
  }

  public final void setGrouped(boolean grouped) {
    // Does not notify, so headers change only at the next bind.
    this.grouped = grouped;
  }

}
