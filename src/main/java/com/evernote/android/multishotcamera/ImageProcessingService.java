package com.evernote.android.multishotcamera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ImageProcessingService extends Service {

	private static final String TAG = "ImageProcessingService";

	/**
	 * One binder instance per service, returned to every client that binds.
	 */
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

}
