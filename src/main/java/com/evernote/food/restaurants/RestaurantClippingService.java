/*
 * Turns a chosen place and a list of bitmaps into a background upload. startClipping runs a
 * ClipWorker on a new thread, and clipAndSend writes each bitmap as a JPEG temp file under the
 * app's files directory, then starts this service with the place and the file paths as extras.
 * Each start command reads those two extras back and passes them to one ClipUploader that the
 * service keeps between commands.
 */
package com.evernote.food.restaurants;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import com.evernote.food.adapters.PlaceSuggestion;
import com.evernote.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RestaurantClippingService extends Service 
{
  
  /**
   * Created lazily on the first command and reused for later commands while the service lives.
   */
  ClipUploader clipper;

  @Override
  public void onCreate() 
  {
    super.onCreate();
    Log.d("RestaurantClippingService", "onCreate() ===================================");    
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) 
  {
    Log.d("RestaurantClippingService", "Received start id " + startId + ": " + intent);
    handleIntent(intent);
    // START_NOT_STICKY: if the process is killed, the service is not recreated unless new start
    // intents are pending.
    return START_NOT_STICKY;
  }
  
  @Override
  public void onDestroy() 
  {
    super.onDestroy();
    Log.d("RestaurantClippingService", "onDestroy() ===================================");
  }
  
  
  @Override
  public IBinder onBind(Intent intent) 
  {
    return null;
  }
  
  
  
  private void handleIntent(Intent intent) 
  {
    // Called on every command, before the uploader is created or used.
    ClipUploader.attach(this);

    try {
      if(clipper == null) {
        clipper = new ClipUploader();
      }
      PlaceSuggestion place = (PlaceSuggestion)intent.getParcelableExtra("ExtraPlace");
      ArrayList<String> rawBitmapData = intent.getStringArrayListExtra("ExtraBitmaps");
      
      clipper.upload(this, place, rawBitmapData);
    } catch(Exception e) {
      // Any exception from creating the uploader or uploading is only logged, and the command
      // still returns START_NOT_STICKY.
      Log.e("RestaurantClippingService", "Error waking clipper or uploader up", e);
      return;
    }
  }  
  
  
  public static void startClipping(final Activity currentActivity, final PlaceSuggestion selected, final List<Bitmap> bitmaps)
  {
    // do all this work off the UI thread   
    Thread t = new Thread(new ClipWorker(currentActivity, selected, bitmaps));
    t.start();
  }
  
  
  static void clipAndSend(Activity currentActivity, PlaceSuggestion selected, List<Bitmap> bitmaps) 
  {
    File cacheDir = currentActivity.getFilesDir();
    
    ArrayList<String> clippingPaths = new ArrayList<String>();
    
    try {
      File clippingDir = FileUtils.getTempDirectory(cacheDir);
      
      for(Bitmap b : bitmaps) {
        File clippingTempFile = File.createTempFile("EvernoteFood", ".jpg", clippingDir);
        
        FileOutputStream fos = null;
        try {
          fos = new FileOutputStream(clippingTempFile);
          // JPEG quality is 80 out of 100, and the finally block closes the stream even if
          // compress throws.
          b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        }
        finally {
          if(fos != null) {
            fos.close();
          }
        }
        
        clippingPaths.add(clippingTempFile.getAbsolutePath());
      }
      
      Intent i = new Intent();
      
      i.putExtra("ExtraPlace", selected);
      i.putStringArrayListExtra("ExtraBitmaps", clippingPaths);

      // launch the service
      i.setClass(currentActivity, RestaurantClippingService.class);
      currentActivity.startService(i);
    }
    catch (IOException e) {
      Log.e("RestaurantClippingService", "Error sending clip event", e);
      
      // On a write failure the service is never started, and the failure is reported through
      // ClipUploader instead.
      ClipUploader.onClipFinished(selected, false);
    }
  }
  

}
