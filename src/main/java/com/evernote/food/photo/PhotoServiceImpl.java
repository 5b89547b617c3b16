/*
 * The service-side resizePhoto. It maps the mode index to a ResizeMode, applies the sizes through
 * PhotoSizer, and asks PhotoStore to resize. It returns the resulting photo name, or null on
 * failure.
 */
package com.evernote.food.photo;

import android.util.Log;

public final class PhotoServiceImpl extends PhotoServiceStub
{
    @Override
    public final String resizePhoto(String photoPath, int resizeMode, ParcelablePoint offsets, PhotoSizes photoSizes)
    {
        String photoName = null;

        // An index outside the enum, such as -1 or 6, gives a null mode instead of throwing. An
        // index of 2 maps to Small.
        ResizeMode mode = (resizeMode >= 0) && (resizeMode < ResizeMode.values().length) ? ResizeMode.values()[resizeMode] : null;
        try
        {
            PhotoSizer.setSizes(photoSizes);
            photoName = PhotoStore.resizePhoto(photoPath, mode, offsets);
        }
        catch (Exception ex)
        {
            // Errors are logged and swallowed, so the remote caller just receives null.
            Log.e("PhotoProcessorService", "ERROR WHILE RESIZING PHOTO!!!", ex);
        }

        Log.d("PhotoProcessorService", "done processing photo");
        return photoName;
    }
}
