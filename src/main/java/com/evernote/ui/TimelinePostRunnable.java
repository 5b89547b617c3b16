/*
 * Posts the current meal to the user's Facebook feed and reports the outcome to
 * FacebookTimelineActivity. It either reuses a bundle kept from an earlier attempt or builds a new
 * one with the selected photo's URL, the share link, a shortened link, the typed message and a
 * start and end time. The response string is parsed as JSON. On the OAuth 190 error it toasts,
 * calls relogin and returns without reporting a result. In every other case it posts a
 * PostResultRunnable carrying success or failure to the activity's handler.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.evernote.food.dao.MealPhoto;
import com.evernote.ui.food.NoteSharer;
import com.evernote.util.Bitly;

import org.json.JSONObject;

final class TimelinePostRunnable
  implements Runnable
{
  final FacebookTimelineActivity activity;

  TimelinePostRunnable(FacebookTimelineActivity paramFacebookTimelineActivity)
  {
    this.activity = paramFacebookTimelineActivity;
  }

  public final void run()
  {
    String str = null;
    int i;
    try
    {
      Bundle localBundle;
      if (this.activity.savedState != null)
      {
        localBundle = this.activity.savedState;
        // Cleared before reuse so a kept bundle is sent once; the 190 path stores it again if this
        // attempt fails the same way.
        this.activity.savedState = null;
      }
      else
      {
        localBundle = new Bundle();
        int j = this.activity.photoGallery.getCurrentItem();
        MealPhoto localMealPhoto = this.activity.mealHolder.getPhoto(j);
        if (localMealPhoto != null)
        {
          String str3 = NoteSharer.buildResourceUrl(this.activity.accountInfo, this.activity.meal.getNoteGuid(), localMealPhoto.getResourceGuid(), this.activity.meal.getShareKey());
          localBundle.putString("image[0][url]", str3);
          // Only photos larger than 520 in both width and height are flagged as user-generated;
          // 800x600 qualifies, 800x400 does not.
          if ((localMealPhoto.getWidth() > 520) && (localMealPhoto.getHeight() > 520))
            localBundle.putString("image[0][user_generated]", "true");
        }
        String str4 = NoteSharer.buildShareUrl(this.activity.accountInfo, this.activity.meal.getNoteGuid(), this.activity.meal.getShareKey());
        String str6;
        try
        {
          str6 = Bitly.shortenUrl(str4);
          // An empty or failed shortening falls back to the full share URL for the meal field.
          if (TextUtils.isEmpty(str6))
            str6 = str4;
        }
        catch (Exception localException2)
        {
          Log.e("FacebookTimelineActivity", "Couldn't get shortened url", localException2);
          str6 = str4;
        }
        localBundle.putString("link", str4);
        localBundle.putString("message", this.activity.shareMessage.getText().toString());
        localBundle.putString("meal", str6);
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
        long l1 = this.activity.meal.getMealTime();
        long l2 = System.currentTimeMillis();
        // A meal time in the future is clamped to now; a meal set one hour ahead is posted with
        // the current time. Start and end are the same minute.
        long l3 = l1;
        if (l1 > l2)
          l3 = l2;
        String str9 = localSimpleDateFormat.format(new Date(l3));
        localBundle.putString("start_time", str9);
        localBundle.putString("end_time", str9);
      }
      str = this.activity.facebook.a("me/feed", localBundle, "POST");
      Log.d("FacebookTimelineActivity", "response=" + str);
      if (str != null)
      {
        JSONObject localJSONObject = new JSONObject(str);
        // A response counts as posted when it has no error key or has an id, so a response holding
        // both still counts as success.
        if ((!localJSONObject.has("error")) || (localJSONObject.has("id")))
        {
          i = 1;
        }
        else
        {
          if (localJSONObject.has("error"))
          {
            JSONObject localJSONObject2 = localJSONObject.getJSONObject("error");
            if ((localJSONObject2.has("type")) && (localJSONObject2.has("code")))
            {
              String str2 = localJSONObject2.getString("type");
              int i2 = localJSONObject2.getInt("code");
              Log.e("FacebookTimelineActivity", "errorType=" + str2 + " errorCode=" + i2);
              // OAuth error 190: log in again and keep the bundle for the next post
              if ((str2.equalsIgnoreCase("OAuthException")) && (i2 == 190))
              {
                this.activity.runOnUiThread(new AuthFailedToastRunnable(this));
                this.activity.relogin();
                this.activity.savedState = localBundle;
                this.activity.canPost = true;
                return;
              }
            }
          }
          // Any other error, including one without both type and code, is a failure.
          i = 0;
        }
      }
      else
      {
        i = 0;
      }
    }
    catch (Exception localException1)
    {
      // JSON parse errors and request exceptions both end as a failure.
      Log.e("FacebookTimelineActivity", "Error trying to post to timeline", localException1);
      i = 0;
    }
    if (i == 0)
      Log.e("FacebookTimelineActivity", "Error trying to post to timeline=" + str);
    // i == 0 means failure; PostResultRunnable resets canPost only in that case.
    this.activity.handler.post(new PostResultRunnable(this, i == 0));
  }
}
