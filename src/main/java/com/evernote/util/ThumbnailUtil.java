/*
 * Asks the media store, through the given resolver, for the MINI_KIND thumbnail of the image with
 * that row id, passing no decode options.
 */
package com.evernote.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/** The gallery's small thumbnail of an image. */
public final class ThumbnailUtil {
  private ThumbnailUtil() {}

  public static Bitmap getThumbnail(ContentResolver resolver, int imageId) {
    return MediaStore.Images.Thumbnails.getThumbnail(resolver, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
  }
}
