/*
 * A bound service whose only work is handing out a PhotoServiceImpl binder. A client binds, wraps
 * the returned IBinder with PhotoServiceStub.asInterface, and calls resizePhoto. The lifecycle
 * callbacks only log.
 */
package com.evernote.food.photo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class PhotoProcessorService extends Service
{
    /**
     * A single binder instance is returned to every client that binds.
     */
    private Binder binder = new PhotoServiceImpl();

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d("PhotoProcessorService", "onCreate() ===================================");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("PhotoProcessorService", "Received start id " + startId + ": " + intent);
        // With START_NOT_STICKY, Android does not recreate the service after killing it unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d("PhotoProcessorService", "onBind() ====================================");
        return binder;
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
        Log.d("PhotoProcessorService", "onRebind() ====================================");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("PhotoProcessorService", "onDestroy() ===================================");
    }
}
