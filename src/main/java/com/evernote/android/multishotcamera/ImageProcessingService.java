/*
 * Bound service: every bind returns the same binder object, created along with the service. It
 * also holds a parcelable enum of flip directions, each carrying an integer code.
 */
package com.evernote.android.multishotcamera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageProcessingService extends Service {

	private static final String TAG = "ImageProcessingService";

	private final IBinder binder = new ImageProcessorImpl();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate() =====================================================");
		super.onCreate();
	}

public static enum FlipType implements Parcelable
{
    HORIZONTAL( 0 ), VERTICAL( 1 );
    
    private int code;

    private FlipType( int code )
    {
        this.code = code;
    }

    @Override
    public final int describeContents()
    {
        // Zero tells the parcel framework that the value holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel( Parcel dest, int flags )
    {
    }
    
    
}

}
