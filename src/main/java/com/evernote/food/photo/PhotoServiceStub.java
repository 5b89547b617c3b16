/*
 * The Binder base class for the photo service. Subclasses such as PhotoServiceImpl supply
 * resizePhoto, and onTransact unpacks incoming parcels and calls it. asInterface gives a client
 * the local object when the binder lives in its own process, or a PhotoServiceProxy otherwise.
 * DESCRIPTOR ties the two ends together: the constructor registers it, the proxy writes it as the
 * interface token, and onTransact enforces it.
 */
package com.evernote.food.photo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PhotoServiceStub extends Binder implements PhotoService
{
    static final String DESCRIPTOR = "com.evernote.food.photo.IPhotoService";
    static final int TRANSACTION_resizePhoto = IBinder.FIRST_CALL_TRANSACTION;

    public PhotoServiceStub()
    {
        // Registers this object, so that queryLocalInterface returns it in the same process and
        // asInterface can skip marshalling.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an PhotoService interface, generating a proxy if needed.
     */
    public static PhotoService asInterface(IBinder obj) 
    {
        if ((obj == null)) 
        {
            return null;
        }

        // A binder from another process returns null here, which leads to wrapping it in a proxy.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

        if (((iin!=null) && (iin instanceof PhotoService))) 
        {
            return ((PhotoService)iin);
        }

        return new PhotoServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() 
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException 
    {
        switch (code) 
        {
            // Answers the standard descriptor query that Binder uses to identify the interface.
            case INTERFACE_TRANSACTION: 
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_resizePhoto: 
            {
                // Throws SecurityException if the parcel's interface token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                int _arg1;
                _arg1 = data.readInt();
                ParcelablePoint _arg2;

                // A presence flag of 0 means the caller passed null, matching how the proxy writes
                // it.
                if (0 != data.readInt()) 
                {
                    _arg2 = (ParcelablePoint) ParcelablePoint.CREATOR.createFromParcel(data);
                }
                else 
                {
                    _arg2 = null;
                }
                PhotoSizes _arg3;
                if (0!=data.readInt()) 
                {
                    _arg3 = (PhotoSizes) PhotoSizes.CREATOR.createFromParcel(data);
                }
                else {
                    _arg3 = null;
                }
                String _result = this.resizePhoto(_arg0, _arg1, _arg2, _arg3);
                // Must be written before the string, because the proxy calls readException before
                // readString.
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }

            default:
            {
                // Any other code falls through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
