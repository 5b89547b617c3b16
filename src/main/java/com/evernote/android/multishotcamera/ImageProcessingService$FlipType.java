package com.evernote.android.multishotcamera;

import android.os.Parcel;
import android.os.Parcelable;

public enum ImageProcessingService$FlipType implements Parcelable
{
    HORIZONTAL( 0 ), VERTICAL( 1 );
    
    private int code;

    private ImageProcessingService$FlipType( int code )
    {
        this.code = code;
    }

    @Override
    public final int describeContents()
    {
        // 0 means no special objects, such as file descriptors, are written to the parcel.
        return 0;
    }

    @Override
    public final void writeToParcel( Parcel dest, int flags )
    {
    }
    
    
}
