/*
 * Copies one meal photo from the meal store into a new file from MealActivity.createPhotoFile,
 * working in the background. It then starts a media scan of that file so the photo appears in the
 * gallery. Back on the main thread, a toast reports whether the export worked.
 */
package com.evernote.food;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evernote.food.dao.MealPhoto;
import com.evernote.util.FileUtils;

import java.io.File;
import java.io.InputStream;

final class PhotoExportTask extends AsyncTask {
    final MealActivity activity;
    
    PhotoExportTask(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
        return exportPhoto((MealPhoto[]) params);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        showExportResult((Boolean) result);
    }
    
    /**
     * Only the first photo in the arguments is exported. An empty array throws inside the try and
     * ends as false.
     */
    private Boolean exportPhoto(MealPhoto... arrayOfMealPhoto) {
        Boolean bool = false;
        File output = this.activity.createPhotoFile();
        // Without an output file nothing is copied and the result stays false.
        if (output == null) {
            Log.e("MealActivity", "Cannot get output file while exporting photo");
        } else {
            try {
                Log.d("MealActivity", new StringBuilder().append("Exporting photo to ").append(output.getAbsolutePath()).toString());
                InputStream photoStream = this.activity.mealDaoSession.getMealSyncState().openPhotoStream(arrayOfMealPhoto[0].getId());
                FileUtils.copyStream(photoStream, output);
                MediaScanClient mediaScanClient = new MediaScanClient(this.activity, output.getPath());
                MediaScannerConnection connection = new MediaScannerConnection(this.activity, mediaScanClient);
                mediaScanClient.setConnection(connection);
                // The result becomes true once the scan connection is requested. The scan finishes
                // later, and its outcome does not change the toast.
                connection.connect();
                bool = true;
            } catch (Exception exception) {
                Log.e("MealActivity", "Error exporting photo", exception);
                bool = false;
            }
        }
        return bool;
    }
    
    private void showExportResult(Boolean bool) {
        Toast.makeText(this.activity, bool.booleanValue() ? R.string.exported :
                R.string.cannot_export_this_photo, Toast.LENGTH_SHORT).show();
    }
}
