package com.evernote.food.photo;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder contract for resizing the photo at a path and returning a resulting name string.
 */
public interface PhotoService extends IInterface
{
    String resizePhoto(String path, int resizeMode, ParcelablePoint point, PhotoSizes photoSizes) throws RemoteException;
}
