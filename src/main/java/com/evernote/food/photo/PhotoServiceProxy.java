/*
 * A client-side proxy that packs a resizePhoto call into a Parcel, sends it through the remote
 * IBinder, and reads back the string. The write order must match the read order in
 * PhotoServiceStub.onTransact. That order is the interface token, path, mode, then each nullable
 * object as a 1 or 0 presence flag followed by its contents.
 */
package com.evernote.food.photo;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class PhotoServiceProxy implements PhotoService
{
    private IBinder remote;

    PhotoServiceProxy(IBinder remote)
    {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder()
    {
        return this.remote;
    }

    @Override
    public final String resizePhoto(String path, int resizeMode, ParcelablePoint point, PhotoSizes photoSizes) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result;

        try 
        {
            data.writeInterfaceToken(PhotoServiceStub.DESCRIPTOR);

            data.writeString(path);
            data.writeInt(resizeMode);

            if ((point != null)) 
            {
                data.writeInt(1);
                point.writeToParcel(data, 0);
            }
            else 
            {
                data.writeInt(0);
            }

            if ((photoSizes != null)) 
            {
                data.writeInt(1);
                photoSizes.writeToParcel(data, 0);
            }
            else 
            {
                data.writeInt(0);
            }

            remote.transact(PhotoServiceStub.TRANSACTION_resizePhoto, data, reply, 0);
            // Rethrows any exception the remote side wrote; on success the stub writes "no
            // exception" before the string.
            reply.readException();
            result = reply.readString();
        }
        finally 
        {
            // Runs even when transact throws, so both parcels always go back to the pool.
            reply.recycle();
            data.recycle();
        }

        return result;
    }
}
