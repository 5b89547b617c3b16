/*
 * Builds the rows of the meal's draggable photo list, one row per MealPhoto. Each row binds its
 * caption to the activity's caption saver. It takes its thumbnail from the shared BitmapCache, or
 * loads it through the shared ImageLoader with a PhotoLoadBinder. Its click handlers open the
 * photo or its action dialog, and its long-click handlers forward to the row's base layout. The
 * photo id stored as the image view's tag lets a late thumbnail be dropped when the row has been
 * reused for another photo.
 */
package com.evernote.food;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.evernote.food.dao.DaoLocks;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.photo.ImageLoader;
import com.evernote.food.photo.ImageRequest;
import com.evernote.food.photo.ResizeMode;
import com.evernote.ui.food.BitmapCache;
import com.evernote.ui.food.CachedBitmapEntry;

import java.util.List;

final class MealPhotoAdapter extends ArrayAdapter {
    final MealActivity activity;
    LayoutInflater inflater;
    private ImageLoader photoLoader = ImageLoader.getInstance();
    BitmapCache thumbnailCache = BitmapCache.getInstance();
    
    public MealPhotoAdapter(MealActivity activity, Context context, List list) {
        // getView inflates its own rows, so getView never uses the layout resource given to
        // ArrayAdapter.
        super(context, -1, list);
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MealPhoto photo = (MealPhoto) super.getItem(position);
        // A null item returns convertView untouched, and that view may itself be null.
        if (photo != null) {
            if (convertView == null) {
                // Reused rows skip inflation. attachToRoot is false because the list itself adds
                // the returned row.
                convertView = this.inflater.inflate(R.layout.meal_photo_list_element,
                        this.activity.draggablePhotoList, false);
            }
            bindPhotoElement(convertView, photo);
            updateDivider(convertView, position);
            Log.d("MealActivity", new StringBuilder().append("getView pos=").append(position).append(" created=").append(convertView).toString());
        }
        return convertView;
    }
    
    private void bindPhotoElement(View convertView, MealPhoto photo) {
        // getView, the only caller, already skips null photos, so this branch only logs.
        if (photo == null) {
            Log.e("MealActivity", "buildPhotoListElement called with null photo ");
        } else {
            View baseLayout = convertView.findViewById(R.id.base_layout);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.meal_photo_list_image);
            EditText caption = (EditText) convertView.findViewById(R.id.meal_photo_list_caption);
            if (this.activity.photoCaptionSaver != null) {
                // If the saver refuses to bind a caption, the error is logged and the row is still
                // built without the change handler.
                try {
                    this.activity.photoCaptionSaver.bindEditText(photo, caption, 1);
                } catch (IllegalArgumentException e) {
                    Log.e("MealActivity", "problem adding caption changed handler", e);
                }
            }
            caption.setTag(photo.getId());
            caption.setOnLongClickListener(new CaptionLongClickListener(this, caption,
                    baseLayout));
            // The cache key combines the photo's resource id, its getUsn value and the Thumbnail
            // mode, so a changed resource yields a different key.
            CachedBitmapEntry entry = new CachedBitmapEntry();
            entry.resourceId = photo.getResourceId();
            entry.resourceUsn = photo.getUsn();
            entry.kind = ResizeMode.Thumbnail;
            Bitmap thumbnail = (Bitmap) this.thumbnailCache.get(entry);
            // A recycled bitmap can no longer be drawn, so it counts as a cache miss and the photo
            // is reloaded.
            if (thumbnail != null && !thumbnail.isRecycled()) {
                Log.d("MealActivity", new StringBuilder().append("found cached photo for photo id=").append(photo.getId()).toString());
                // The id tag is set in both branches. A load started earlier for this reused view
                // then sees a different id and is ignored.
                imageView.setTag(photo.getId());
                imageView.setImageBitmap(thumbnail);
            } else {
                imageView.setTag(photo.getId());
                Log.d("MealActivity", new StringBuilder().append("need to load photo for photo id=").append(photo.getId()).toString());
                DaoLocks store = this.activity.mealDaoSession.getMealSyncState();
                PhotoLoadBinder binder = new PhotoLoadBinder(this, store, photo, entry);
                ImageRequest request = new ImageRequest(this.activity.handler, imageView, binder, photo.getId(), entry, null);
                this.photoLoader.enqueue(request);
                convertView.setTag(photo);
            }
            // Listeners are replaced on every bind, so a reused row never acts on the photo it
            // showed before.
            imageView.setOnClickListener(new PhotoClickListener(this, photo));
            imageView.setOnLongClickListener(new PhotoLongClickListener(this, baseLayout));
            View spinner = convertView.findViewById(R.id.meal_photo_list_spinner);
            spinner.setOnClickListener(new SpinnerClickListener(this, photo));
            spinner.setOnLongClickListener(new SpinnerLongClickListener(this,
                    baseLayout));
        }
    }
    
    private void updateDivider(View convertView, int position) {
        // The divider is hidden on the last row and shown on every other row. With 3 photos,
        // position 2 gets INVISIBLE, which keeps its space, and positions 0 and 1 show the
        // divider. Both states are set because rows are reused.
        if (position == getCount() - 1) {
            View divider = convertView.findViewById(R.id.divider);
            divider.setVisibility(View.INVISIBLE);
        } else {
            View divider = convertView.findViewById(R.id.divider);
            divider.setVisibility(View.VISIBLE);
        }
    }
}
