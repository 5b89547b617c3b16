/*
 * ViewPager adapter that shows one full-size meal photo per page, each page a new ImageView tagged
 * with its photo's id. instantiateItem fills the view from the shared bitmap cache or, on a miss,
 * shows a loading image and queues a FullPhotoLoadCallback request on the shared image loader
 * along with the adapter's handler. The id tag links the parts: getItemPosition maps a page to its
 * current index by it, and the callbacks compare it with their photo's id.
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
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.evernote.food.R;
import com.evernote.food.dao.DaoLocks;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.photo.ImageLoader;
import com.evernote.food.photo.ImageRequest;
import com.evernote.food.photo.ResizeMode;
import com.evernote.ui.food.BitmapCache;
import com.evernote.ui.food.CachedBitmapEntry;

import java.util.List;

public final class MealPhotosAdapter extends PagerAdapter {
    private final Activity  activity;
    private final List      photos;
    private ViewGroup       container;

    private BitmapCache     photoCache;
    private ImageLoader     photoLoader;
    private DaoLocks        dao;
    private int             position;
    private Object          primaryItem;
    private Handler         handler;
    /**
     * Package-visible so FullPhotoLoadCallback can notify it once a photo arrives; null means no
     * one is told.
     */
    PhotoBoundListener      photoListener;

    /**
     * The list is held as given, so later changes to it show up in getCount, getPhoto and
     * getItemPosition; a null list gives zero pages.
     */
    public MealPhotosAdapter(Activity activity, List photos, DaoLocks dao, Handler handler) {
        this.activity = activity;
        this.photos = photos;
        this.dao = dao;
        photoCache = BitmapCache.getInstance();
        photoLoader = ImageLoader.getInstance();
        this.handler = handler;
        Log.d("MealPhotosAdapter", "New instance created " + hashCode());
    }

    @Override
    public final int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public final int getItemPosition(Object obj) {
        // Finds the page's tagged photo id in the current list: a match at index i keeps the page
        // at i, while no match or no tag returns POSITION_NONE so the pager drops it. For example,
        // once the photo before it is removed, a page whose photo was at index 3 reports 2.
        Long photoId = (Long) ((View) obj).getTag();
        int index = -1;
        for (int i = 0; photoId != null && index == -1 && i < getCount(); i++)
            if (((MealPhoto) photos.get(i)).getId() == photoId.longValue()) index = i;
        return index == -1 ? POSITION_NONE : index;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Log.d("MealPhotosAdapter", "instantiateItem() on " + hashCode() + " for position " + position);
        this.container = container;
        ImageView imageView = null;
        if (position < photos.size()) {
            imageView = new ImageView(activity);
            container.addView(imageView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            MealPhoto photo = (MealPhoto) photos.get(position);
            if (photo == null)
                Log.d("MealActivity", "Couldn't get photo " + position);
            else {
                Log.d("MealPhotosAdapter", "instantiateItem() using photo: " + photo);
                // The view was just created, so its tag is null and the cached or load branch
                // always runs here.
                Long imageId = (Long) imageView.getTag();
                Drawable drawable = imageView.getDrawable();
                boolean needRefresh = (drawable instanceof BitmapDrawable
                        && ((BitmapDrawable) drawable).getBitmap() != null && ((BitmapDrawable) drawable).getBitmap()
                        .isRecycled());
                if (imageId != null && imageId.longValue() == photo.getId() && !needRefresh)
                    Log.d("MealPhotosAdapter", "photo already set for photo id=" + photo.getId());
                else {
                    // The cache key is the resource id, usn and FitWidth mode; preloadPhoto builds
                    // the same key, so both look up the same entry.
                    CachedBitmapEntry options = new CachedBitmapEntry();
                    options.resourceId = photo.getResourceId();
                    options.resourceUsn = photo.getResourceUsn();
                    options.kind = ResizeMode.FitWidth;
                    Bitmap bitmap = (Bitmap) photoCache.get(options);
                    // A recycled bitmap can't be drawn, so it is treated as a cache miss.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Log.d("MealPhotosAdapter", "found cached photo for photo id=" + photo.getId());
                        imageView.setTag(Long.valueOf(photo.getId()));
                        imageView.setImageBitmap(bitmap);
                        imageView.setScaleType(ScaleType.FIT_CENTER);
                        if (photoListener != null)
                            photoListener.onPhotoBound(photo.getId());
                    } else {
                        imageView.setImageResource(R.drawable.photo_loading);
                        imageView.setScaleType(ScaleType.CENTER_INSIDE);
                        // The tag must match the photo before the request is queued, since
                        // FullPhotoLoadCallback's isStillWanted compares it with the photo id.
                        imageView.setTag(Long.valueOf(photo.getId()));
                        Log.d("MealPhotosAdapter", "need to load photo for photo id=" + photo.getId());
                        FullPhotoLoadCallback callback = new FullPhotoLoadCallback(this, dao, photo, options);
                        photoLoader.enqueue(new ImageRequest(handler, imageView, callback, photo.getId(), options,
                                ScaleType.FIT_CENTER));
                        // Near either end of the list, preload the matching photo at the opposite end
                        if (getCount() > 3) {
                            // With six photos, positions 0 and 1 preload indexes 4 and 5, and
                            // positions 4 and 5 preload indexes 0 and 1; lists of three or fewer
                            // never preload.
                            if (position <= 1)
                                preloadPhoto((MealPhoto) photos.get(getCount() - 2 + position));
                            else if (position >= getCount() - 2)
                                preloadPhoto((MealPhoto) photos.get(position + 2 - getCount()));
                        }
                    }
                }
            }
        }
        return imageView;
    }

    /**
     * Queues a load for a photo not on screen; the ImageView is never added to a container and
     * only carries the id tag that PreloadPhotoLoadCallback checks. A cached photo queues nothing.
     */
    private void preloadPhoto(MealPhoto photo) {
        ImageView imageView = new ImageView(activity);
        CachedBitmapEntry options = new CachedBitmapEntry();
        options.resourceId = photo.getResourceId();
        options.resourceUsn = photo.getResourceUsn();
        options.kind = ResizeMode.FitWidth;
        Bitmap bitmap = (Bitmap) photoCache.get(options);
        if (bitmap != null && !bitmap.isRecycled())
            Log.d("MealPhotosAdapter", "found cached photo for photo id=" + photo.getId());
        else {
            imageView.setTag(Long.valueOf(photo.getId()));
            Log.d("MealPhotosAdapter", "will preload photo for photo id=" + photo.getId());
            PreloadPhotoLoadCallback callback = new PreloadPhotoLoadCallback(this, dao, photo, options);
            photoLoader.enqueue(new ImageRequest(handler, imageView, callback, photo.getId(), options, ScaleType.FIT_CENTER));
        }
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        Log.d("MealPhotosAdapter", "setPrimaryItem pos=" + position);
        // Updates the stored page only when the position or a non-null object changes; a null
        // object at the same position leaves both untouched.
        if (position != this.position || object != null && object != primaryItem) {
            this.position = position;
            primaryItem = object;
        }
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("MealPhotosAdapter", "destroyItem pos=" + position + " obj=" + object);
        if (object != null) {
            View v = (View) object;
            if (container != null)
                container.removeView(v);
        }
    }

    public final MealPhoto getPhoto(int position) {
        return position >= 0 && position < getCount() ? (MealPhoto) photos.get(position) : null;
    }

    public final void setPhotoListener(PhotoBoundListener listener) {
        photoListener = listener;
    }

}
