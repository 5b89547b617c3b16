/*
 * Grid adapter over every image in external MediaStore storage, read through one cursor sorted by
 * _ID. Each cell is an ImageView that takes its thumbnail from BitmapCache when cached; otherwise
 * it enqueues an ImageRequest whose ThumbnailLoadCallback draws it later. The view tag holds the
 * GalleryImage, and it links the cell, the click handler and the callback's staleness check.
 * Clicking toggles selection, which is shown as a green background and counted in the action bar
 * subtitle. getSelectedImages returns paths in gallery order. The owner calls closeCursor and
 * releaseLoader when done.
 */
package com.evernote.food.meal;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.actionbarsherlock.app.SherlockActivity;
import com.evernote.food.R;
import com.evernote.food.photo.ImageCallback;
import com.evernote.food.photo.ImageLoader;
import com.evernote.food.photo.ImageRequest;
import com.evernote.food.photo.ResizeMode;
import com.evernote.ui.food.BitmapCache;
import com.evernote.ui.food.CachedBitmapEntry;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter for the gallery of all images in the users gallery.
 */
public final class AllImagesAdapter extends BaseAdapter
{
  /**
   * Bitmap cache keyed by CachedBitmapEntry. Despite the field name, the asynchronous loading is
   * done by photoManager.
   */
  private BitmapCache imageLoader;
  /**
   * These column indexes must match the order of the projection array built in the constructor.
   */
  private int dataColumn;
  private int idColumn;
  private int orientationColumn;
  private Cursor cursor;
  private LayoutInflater inflater;
  private Handler handler;
  private ImageLoader photoManager;
  /**
   * Taken from the first cell's left padding and then reused; ThumbnailLoadCallback reads it too.
   */
  int imagePadding;
  private SherlockActivity activity;
  /**
   * Membership is decided by GalleryImage.equals, which compares file paths only.
   */
  ArrayList<GalleryImage> selectedImages = new ArrayList<GalleryImage>();

  /**
   * Create a new adapter for all images in gallery.
   * 
   * @param activity
   *          The activity used as the context
   */
  public AllImagesAdapter(SherlockActivity activity, Handler handler)
  {
    this.activity = activity;
    this.inflater = activity.getLayoutInflater();
    this.imageLoader = BitmapCache.getInstance();
    this.photoManager = ImageLoader.getInstance();
    this.handler = handler;
    
    String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID,
        MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.BUCKET_ID, "mini_thumb_magic" };

    dataColumn = 0;
    idColumn = 1;
    orientationColumn = 2;

    // If the query returns null, getCount reports 0 and getView returns null for every position.
    cursor = this.activity.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns._ID);
  }

  /**
   * Close the image cursor.
   */
  public void closeCursor()
  {
    if (cursor != null) cursor.close();
  }

  /**
   * Sorts selectedImages itself in place by cursor position before copying the paths out.
   */
  public ArrayList<String> getSelectedImages()
  {
    // paths of the selected images in gallery order
    ArrayList<String> copy = new ArrayList<String>(selectedImages.size());
    Collections.sort(selectedImages);
    for (GalleryImage item : selectedImages)
      copy.add(item.dataPath);
    return copy;
  }

  @Override
  public int getCount()
  {
    return cursor == null ? 0 : cursor.getCount();
  }

  @Override
  public Object getItem(int pos)
  {
    // The position itself stands in as the item.
    return pos;
  }

  @Override
  public long getItemId(int pos)
  {
    return pos;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    View rowView = null;
    if (cursor != null && position < cursor.getCount()) {
      rowView = convertView;
      ImageView imageView = null;
      if (rowView == null) {
        rowView = inflater.inflate(R.layout.meal_all_images_gallery_element, parent, false);
      }
      // The layout root is cast directly, so meal_all_images_gallery_element must be an ImageView.
      imageView = (ImageView) rowView;
      if (imagePadding == 0) imagePadding = imageView.getPaddingLeft();

      cursor.moveToPosition(position);
      // The cursor position becomes galleryPosition, which later orders the selected paths.
      final GalleryImage image = new GalleryImage(cursor.getPosition(), cursor.getInt(idColumn),
          cursor.getString(dataColumn), cursor.getInt(orientationColumn));
      // The cache key is the MediaStore id with usn -1 and the Thumbnail kind, so the cache lookup
      // and the loader request use the same key.
      CachedBitmapEntry imageKey = new CachedBitmapEntry();
      imageKey.resourceId = image.imageId;
      imageKey.resourceUsn = -1;
      imageKey.kind = ResizeMode.Thumbnail;
      GalleryImage tag = (GalleryImage) imageView.getTag();
      Drawable drawable = imageView.getDrawable();
      boolean hasImage = (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null);
      boolean isRecycled = hasImage && ((BitmapDrawable) drawable).getBitmap().isRecycled();
      // Rebinding is skipped only when the view already shows an unrecycled bitmap for the same
      // path. A recycled row showing another image, or a recycled bitmap, forces a full rebind,
      // including the selection background.
      if (tag == null || !tag.equals(image) || !hasImage || isRecycled) {
        if (selectedImages.contains(image)) {
          imageView.setBackgroundColor(Color.GREEN);
        } else {
          imageView.setBackgroundColor(Color.TRANSPARENT);
        }
        imageView.setOnClickListener(new ImageClickListener(this));
        final ScaleType scaleType;
        // Only rotated images need MATRIX. For upright ones FIT_XY is used and any matrix left
        // from earlier use of the row is cleared.
        if (image.rotation > 0) {
          scaleType = ScaleType.MATRIX;
        } else {
          scaleType = ScaleType.FIT_XY;
          imageView.setImageMatrix(null);
        }

        // On a cache hit the bitmap is drawn right away, with no request queued.
        Bitmap bitmap = (Bitmap) imageLoader.get(imageKey);
        if (bitmap != null && !bitmap.isRecycled()) {
          imageView.setTag(image);
          imageView.setImageBitmap(bitmap);
          imageView.setScaleType(scaleType);
          if (scaleType == ScaleType.MATRIX) {
            Matrix matrix = imageView.getImageMatrix();

            matrix.reset();

            Log.d("AllImagesAdapter", " trying to rotate and fill image");

            // Maps the whole bitmap onto the view minus the padding on each side: a 200x200 view
            // with padding 4 targets 192x192. preRotate then turns the bitmap about its own centre
            // before that scaling is applied.
            matrix.setRectToRect(
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, imageView.getWidth() - 2 * imagePadding, imageView.getHeight() - 2
                    * imagePadding), Matrix.ScaleToFit.FILL);
            matrix.preRotate(image.rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            imageView.setImageMatrix(matrix);
            imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
          }
        } else {
          // The old bitmap is cleared and the new tag set before enqueueing, so the callback's
          // isStillWanted sees this image unless the row is rebound again first.
          imageView.setImageBitmap(null);
          imageView.setTag(image);
          loadThumbnail(activity.getContentResolver(), image, imageKey, imageView, scaleType);
        }
      }
    }
    return rowView;
  }

  private void loadThumbnail(final ContentResolver contentResolver, final GalleryImage galleryImage,
      CachedBitmapEntry imageKey, ImageView imageView, final ScaleType scaleType)
  {
    final ImageCallback callback = new ThumbnailLoadCallback(this, contentResolver, galleryImage, scaleType);
    photoManager.enqueue(new ImageRequest(handler, imageView, callback, galleryImage.imageId, imageKey, scaleType));
  }

  public void releaseLoader()
  {
    // Evicts the whole shared cache, not only the entries this adapter added.
    if (null != imageLoader) imageLoader.evictAll();
  }

  /**
   * The tag set during binding identifies the image. A view without a tag is ignored.
   */
  final void onImageClicked(View view)
  {
    final GalleryImage image = (GalleryImage) view.getTag();
    if (image != null) {
      Log.d("AllImagesAdapter", "image id " + image.imageId + " clicked");
      if (!selectedImages.contains(image)) {
        selectImage(view, image);
      } else {
        unselectImage(view, image);
      }
    }
  }

  private void updateSubtitle()
  {
    // Fills the count_selected format string with the current number of selected images.
    activity.getSupportActionBar().setSubtitle(
        String.format(activity.getString(R.string.count_selected), Integer.valueOf(selectedImages.size())));
  }

  private void unselectImage(View view, final GalleryImage image)
  {
    view.setBackgroundColor(Color.TRANSPARENT);
    selectedImages.remove(image);
    updateSubtitle();
  }

  private void selectImage(View view, final GalleryImage image)
  {
    view.setBackgroundColor(Color.GREEN);
    selectedImages.add(image);
    updateSubtitle();
  }
}
