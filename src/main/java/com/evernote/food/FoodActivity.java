package com.evernote.food;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry point that immediately hands over to MealBrowserActivity.
 */
public class FoodActivity extends Activity
{
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    Intent i = new Intent();
    
    i.setClass(this, MealBrowserActivity.class);
    startActivity(i);
    // Zero animations hide the switch between the two activities.
    overridePendingTransition(0, 0); 
    // Finishing keeps this activity off the back stack, so Back skips it.
    finish();
  }
}
