/*
 * Relays sync events for the meal shown in a MealActivity back to that activity. Changed items
 * first make the activity re-check its meal guid, then mark the sync as successful for those
 * guids. Failed items are reported as unsuccessful. On an error it looks for a photo of the
 * current meal with the given guid; if one matches, it posts a refresh of the photo gallery
 * adapter to the gallery container's handler.
 */
package com.evernote.food;

import android.util.Log;

import com.evernote.client.sync.api.SyncListenerAdapter;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.meal.MealGalleryAdapter;
import com.evernote.food.sync.FoodSyncListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
   * A listener for tracking content download for the currently viewed meal.
   */
  final class MealContentSyncListener extends SyncListenerAdapter implements FoodSyncListener {

    final MealActivity activity;
    
    /**
     * Constructor
     * 
     * @param act the activity to notify
     */
    MealContentSyncListener(MealActivity act) {
      super();
      this.activity = act;
    }
    
    @Override
    public void onItemsChanged(@SuppressWarnings("rawtypes") Set guids) {
      // The guid is checked before the sync change is reported, so the activity's notification
      // works with an up-to-date meal reference.
      this.activity.checkMealGuid();
      
      this.activity.notifySyncChanged(true, guids);
    }
    
    @Override
    public void onItemsFailed(@SuppressWarnings("rawtypes") Set guids) {

      this.activity.notifySyncChanged(false, guids);
    }
    
    @Override
    public void onError(String guid, Throwable ex) {
      Log.d("MealActivity", "endContentDownload for entity with guid " + guid);
      MealGalleryAdapter adapter = this.activity.photoGalleryAdapter;
      // Nothing is done unless there is a gallery adapter, an error guid and a loaded meal.
      if (adapter != null && guid != null && this.activity.meal != null) {
        Log.d("MealActivity", "guid != null && meal != null");
        List<MealPhoto> photos = this.activity.meal.getPhotos();
        if (photos != null) {
          Log.d("MealActivity", "photos != null count=" + photos.size());
          // The loop walks a copy, so changes to the meal's photo list during the loop do not
          // disturb it.
          List<MealPhoto> tmp = new ArrayList<MealPhoto>(photos);
          for (MealPhoto photo : tmp) {
            Log.d("MealActivity", "compare guid=" + guid + " to photo guid=" + photo.getGuid());
            
            if (guid.equals(photo.getGuid())) {
              // The refresh is posted to the gallery view's handler so the adapter is notified on
              // that view's thread. The break means one notification is posted even if several
              // photos share the guid.
              this.activity.squareGalleryContainer.getHandler().post(new NotifyAdapterRunnable(this, adapter));
              break;
            }
          }
        }
      }
    }
  }
