/*
 * Launcher activity that at once starts MealBrowserActivity with no transition animation and
 * closes itself, so it never stays on the back stack. Its static helpers set up any activity's
 * action bar and do nothing when the bar is null.
 */
package com.evernote.food;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;

public class FoodActivity extends Activity
{
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    Intent i = new Intent();
    
    i.setClass(this, MealBrowserActivity.class);
    startActivity(i);
    // Zero for both animations removes the transition, so the hand-off to the meal browser is not
    // visible.
    overridePendingTransition(0, 0); 
    finish();
  }

  public static void setActionBarTitle(ActionBar actionBar, CharSequence title)
  {
    if (actionBar != null)
      actionBar.setTitle(title);
  }

  public static void setActionBarTitleRes(Activity activity, ActionBar actionBar, int titleId)
  {
    // Resolves the string resource through the given activity before passing the text on.
    setActionBarTitle(actionBar, activity.getString(titleId));
  }

  public static void setupActionBar(Activity activity, ActionBar actionBar)
  {
    // Defaults to no Up arrow and -1, which keeps the current title.
    setupActionBar(activity, actionBar, false, -1);
  }

  // Home shows as Up when asked; a titleId of -1 keeps the activity's title.
  public static void setupActionBar(Activity activity, ActionBar actionBar, boolean homeAsUp, int titleId)
  {
    if (actionBar == null)
      return;
    actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    if (titleId != -1)
      setActionBarTitleRes(activity, actionBar, titleId);
  }
}
