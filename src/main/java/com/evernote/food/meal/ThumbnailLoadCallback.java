/*
 * ImageCallback queued by AllImagesAdapter for a single gallery cell. It loads the MediaStore
 * thumbnail by image id, and draws it only while the cell's tag still names the same image. For
 * rotated images it applies the same fill-and-rotate matrix as the adapter's cache-hit path.
 */
package com.evernote.food.meal;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.evernote.food.photo.ImageCallback;
import com.evernote.util.ThumbnailUtil;

/**
 * Loads the bitmap for the display item.
 */
final class ThumbnailLoadCallback implements ImageCallback
{
  final AllImagesAdapter gallery;
  final ContentResolver resolver;
  final GalleryImage image;
  final ScaleType scaleType;

  ThumbnailLoadCallback(AllImagesAdapter gallery, ContentResolver resolver, GalleryImage image, ScaleType scaleType)
  {
    this.gallery = gallery;
    this.resolver = resolver;
    this.image = image;
    this.scaleType = scaleType;
  }

  @Override
  public final Bitmap loadBitmap()
  {
    return ThumbnailUtil.getThumbnail(resolver, image.imageId);
  }

  @Override
  public final boolean isStillWanted(ImageView imageView)
  {
    final GalleryImage tagImage = (GalleryImage) imageView.getTag();
    // When a recycled cell is rebound to another path, its tag no longer equals this image and the
    // loaded bitmap is dropped. The comparison uses GalleryImage.equals, so only the path matters.
    return tagImage != null && tagImage.equals(image);
  }

  @Override
  public final void displayBitmap(ImageView imageView, Bitmap bitmap)
  {
    imageView.setTag(image);
    imageView.setImageBitmap(bitmap);
    imageView.setScaleType(scaleType);
    if (scaleType == ScaleType.MATRIX) {
      Matrix matrix = imageView.getImageMatrix();

      matrix.reset();

      // Reads the padding from the adapter, which captured it during binding: a 120x120 view with
      // padding 6 targets 108x108 before the rotation about the bitmap centre.
      matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, imageView.getWidth()
          - 2 * gallery.imagePadding, imageView.getHeight() - 2 * gallery.imagePadding), Matrix.ScaleToFit.FILL);
      matrix.preRotate(image.rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
      imageView.setImageMatrix(matrix);
      // Reapplies the padding the matrix target size was reduced by, so the image sits inside the
      // padded area.
      imageView.setPadding(gallery.imagePadding, gallery.imagePadding, gallery.imagePadding, gallery.imagePadding);
    }
  }
}
