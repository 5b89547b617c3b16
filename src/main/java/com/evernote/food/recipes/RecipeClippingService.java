package com.evernote.food.recipes;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/**
 * Runs started-only background clipping. Each start command lazily creates a Handler and the
 * shared BackgroundRecipeClipper, then asks it for a clip pass, honouring the "ExtraForce" extra.
 * Binding is not offered.
 */
public class RecipeClippingService extends Service {

  private static final String LOGTAG = "RecipeClippingService";

  BackgroundRecipeClipper clipper;

  Handler handler;

  @Override
  public void onCreate() {
      super.onCreate();
      Log.d(LOGTAG, "onCreate() ===================================");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOGTAG, "Received start id " + startId + ": " + intent);
        startClipping(intent);

        // Don't restart the service if its process is killed
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOGTAG, "onDestroy() ===================================");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    /**
     * Begin the process of clipping
     */
    private void startClipping(Intent intent) {
        // Created on first use and reused. onStartCommand runs on the main thread, so the Handler
        // binds to the main looper.
        if (handler == null) {
            handler = new Handler();
        }
        
        try {
          if (clipper == null) {
            // The clipper is fetched once and cached for the service's lifetime.
            clipper = BackgroundRecipeClipper.getInstance(this, handler);
          }
    
          // "ExtraForce" defaults to false. Any failure is logged and swallowed, so the command
          // still returns normally.
          clipper.requestClip(intent.getBooleanExtra("ExtraForce", false));
        } catch (Exception e) {
          Log.e(LOGTAG, "Error waking clipper or uploader up", e);
        }
    }
}
