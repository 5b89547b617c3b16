/*
 * Receives the binder of the bound photo service and turns it into the photoProcessor interface on
 * a MealActivity. The activity can use photoProcessor only after onServiceConnected has run.
 * Disconnection is only logged.
 */
package com.evernote.food;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.evernote.food.photo.PhotoServiceStub;

/**
   * Listens for photo service connection to get photo service interface.
   */
  final class PhotoServiceConnection implements ServiceConnection {

    final MealActivity activity;
    
    /**
     * Constructor.
     * 
     * @param act the activity to notify
     */
    PhotoServiceConnection(MealActivity act) {
      super();
      this.activity = act;
    }
    
    @Override
    public void onServiceConnected(ComponentName cn, IBinder service) {
      Log.d("MealActivity", "onServiceConnected()+==================================================");
      // asInterface wraps the raw binder in the service's typed interface, which is then stored on
      // the activity for its photo calls.
      this.activity.photoProcessor = PhotoServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
      // The loss of the service is only logged here.
      Log.d("MealActivity", "onServiceDisconnected()+==================================================");
    }
  }
