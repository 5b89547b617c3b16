/*
 * Loads the meal note for the Facebook timeline screen in the background, then fills that screen
 * with its title, date, place and photos. doInBackground reads the meal by the activity's note id
 * through the account's DAO set and stores it on the activity, along with the getMealSyncState
 * result. onPostExecute shows dialog 4 when nothing was loaded; otherwise it binds the text views
 * and the photo pager. Progress starts in onPreExecute and is stopped when there are no photos, on
 * cancel, or by ImageLoadCounter once enough photos are bound.
 */
package com.evernote.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.text.SimpleDateFormat;

import com.evernote.client.dao.DaoSet;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDao;
import com.evernote.food.dao.MealDatabase;
import com.evernote.food.dao.CustomPlace;
import com.evernote.food.meal.MealPhotosAdapter;

final class MealLoadTask extends AsyncTask<Object, Void, Boolean>
{
  final FacebookTimelineActivity activity;

  private MealLoadTask(FacebookTimelineActivity paramFacebookTimelineActivity)
  {
    this.activity = paramFacebookTimelineActivity;
  }

  /**
   * The byte argument is ignored; this constructor just delegates to the private one.
   */
  MealLoadTask(FacebookTimelineActivity paramFacebookTimelineActivity, byte paramByte)
  {
    this(paramFacebookTimelineActivity);
  }

  private Boolean loadMeal()
  {
    Log.d("FacebookTimelineActivity", "doInBackground()");
    boolean bool = false;
    try
    {
      // The DAO set is cast to MealDatabase. A provider of another type throws ClassCastException,
      // which the catch turns into a false result.
      DaoSet localDaoProvider = AndroidClientDaoProvider.forAccount(this.activity.accountInfo.getLoginInfo());
      MealDao localMealDao = ((MealDatabase)localDaoProvider).getTagDao2();
      this.activity.mealDao = ((MealDatabase)localDaoProvider).getMealSyncState();
      // A missing meal is reported as false, the same as an exception.
      Meal localMeal = (Meal)localMealDao.getNoteById(this.activity.noteId);
      if (localMeal != null)
      {
        Log.d("FacebookTimelineActivity", "meal found");
        this.activity.meal = localMeal;
        bool = true;
      }
      else
      {
        Log.d("FacebookTimelineActivity", "note not found");
      }
    }
    catch (Exception localException)
    {
      Log.e("FacebookTimelineActivity", "Exception while trying to get note and contacts info", localException);
    }
    return Boolean.valueOf(bool);
  }

  private void applyLoadResult(Boolean paramBoolean)
  {
    // Results that arrive after cleanup or cancellation are dropped without touching the views.
    if ((!this.activity.cleanedUp) && (!isCancelled()))
    {
      if (!paramBoolean.booleanValue())
      {
        this.activity.showDialog(4);
      }
      else
      {
        Log.d("FacebookTimelineActivity", "onPostExecute()");
        this.activity.pageText = this.activity.meal.getTitle();
        this.activity.timestamp = this.activity.meal.getMealTime();
        this.activity.photoUris = this.activity.meal.getPhotos();
        this.activity.titleView.setText(this.activity.pageText);
        // Shows the date only, in the default locale's MEDIUM style (2).
        this.activity.dateView.setText(SimpleDateFormat.getDateInstance(2).format(Long.valueOf(this.activity.timestamp)));
        CustomPlace localCustomPlace = this.activity.meal.getPlace();
        if ((localCustomPlace != null) && (!TextUtils.isEmpty(localCustomPlace.getName())))
          this.activity.placeView.setText(localCustomPlace.getName());
        // The adapter is created even when there are no photos, so the pager always receives one.
        this.activity.mealHolder = new MealPhotosAdapter(this.activity, this.activity.photoUris, this.activity.mealDao, this.activity.handler);
        if ((this.activity.photoUris != null) && (this.activity.photoUris.size() != 0))
        {
          this.activity.mealHolder.setPhotoListener(new ImageLoadCounter(this));
          // The previous and next frames appear only when there are at least two photos to page
          // between.
          if (this.activity.photoUris.size() > 1)
          {
            this.activity.prevFrame.setVisibility(View.VISIBLE);
            this.activity.nextFrame.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          this.activity.stopProgress();
          this.activity.noPhotosText.setVisibility(View.VISIBLE);
          // An invisible gallery keeps its layout space.
          this.activity.photoGallery.setVisibility(View.INVISIBLE);
        }
        // Keeps two pages on each side of the current one; selectedPhotoPos brings back the photo
        // that was last shown.
        this.activity.photoGallery.setOffscreenPageLimit(2);
        this.activity.photoGallery.setAdapter(this.activity.mealHolder);
        this.activity.photoGallery.setCurrentItem(this.activity.selectedPhotoPos);
      }
    }
  }

  public final Boolean doInBackground(Object[] paramArrayOfObject)
  {
    return loadMeal();
  }

  /**
   * A cancelled load still stops the spinner, unless the activity has already been cleaned up.
   */
  public final void onCancelled()
  {
    if (!this.activity.cleanedUp)
      this.activity.stopProgress();
  }

  public final void onPostExecute(Boolean paramBoolean)
  {
    applyLoadResult(paramBoolean);
  }

  public final void onPreExecute()
  {
    this.activity.startProgress();
  }
}
