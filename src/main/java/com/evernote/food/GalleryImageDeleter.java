/*
 * Decides what happens to a newly taken photo in the device gallery, using the activity's
 * addToGallery flag. When the photo should not stay, its MediaStore row and its file are both
 * removed. When it should stay but has no content URI, its file path is handed to the media
 * scanner so the gallery indexes it.
 */
package com.evernote.food;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

final class GalleryImageDeleter implements Runnable {
    final MealActivity activity;
    final Uri contentUri;
    final Uri fileUri;
    final long imageId;
    final File file;
    
    GalleryImageDeleter(MealActivity activity2, Uri contentUri2, Uri fileUri2, long imageId2, File file2) {
        this.activity = activity2;
        this.contentUri = contentUri2;
        this.fileUri = fileUri2;
        this.imageId = imageId2;
        this.file = file2;
    }
    
    @Override
    public final void run() {
        if (!this.activity.addToGallery) {
            // An id of zero or less means there is no MediaStore row to delete, so only the file
            // is handled.
            if (this.imageId > 0L) {
                Log.d("MealActivity", "deleting image from gallery");
                this.activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new StringBuilder().append("_id=").append(this.imageId).toString(), null);
            }
            if (this.file.exists()) {
                Log.d("MealActivity", "deleting image file from gallery directory");
                if (!this.file.delete()) {
                    Log.e("MealActivity", "failed to delete original image");
                }
            }
        } else if (this.activity.addToGallery && this.contentUri == null) {
            MediaScanClient client = new MediaScanClient(this.activity, this.fileUri.getPath());
            MediaScannerConnection connection = new MediaScannerConnection(this.activity, client);
            client.setConnection(connection);
            connection.connect();
        }
    }
}
