/*
 * Offers a one-time yes/no popup about missing recipes. showIfNeeded2 checks a chain of gates: an
 * in-process flag, whether the first cookbook-visit popup has already been shown, a stored
 * "PopupMissingRecipes" value, and a just-shown flag. Only when all of them pass does it start
 * MissingRecipesTask. The activity itself shows the yes and no buttons, whose listeners handle the
 * answer, and Back closes it with a shrink animation.
 */
package com.evernote.food.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.evernote.food.ActivityTracker;
import com.evernote.food.R;
import com.evernote.util.DeviceUtils;

public class MissingRecipesActivity extends Activity {
  
  // Popup behavioral state data
  static boolean popupShown = false; 
  /**
   * Set by markJustShown so the popup is not stacked right after another one in the same process.
   */
  private static boolean justShown = false;
  
  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.track();
  }

  @Override
  protected void onStop() {
    super.onStop();
    ActivityTracker.track();
  }
  
  /**
   * Any gate that fails returns quietly. popupShown is set before the task starts, so later calls
   * in this process return at once even if the task has not finished.
   */
  public static void showIfNeeded2(Context context) {
    if (popupShown) {
      return;
    }
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // The default true means "not yet shown", so this popup waits until the first-visit popup has
    // cleared that preference.
    boolean showFirstClip = sharedPreferences.getBoolean("PopupFirstMyCookbookVisit", true);
    if (showFirstClip) {
      Log.i("MissingRecipesActivity", "showIfNeeded() - won't show because we haven't yet showed the my recipes popup");
      return;
    }

    // We keep track in a flag whether we've ever shown this.
    long missingRecipesShown = sharedPreferences.getLong("PopupMissingRecipes", -1);
    // -1 is the default for a missing key, so any stored value means the popup was already shown.
    if (missingRecipesShown != -1) {
      // have already shown it once, so just bail
      return;
    }

    // Skip if the popup was just shown in this process.
    if (justShown) {
      Log.i("MissingRecipesActivity", "showIfNeeded() - won't show because we just showed the my recipes popup");
      return;
    }

    popupShown = true;
    new MissingRecipesTask(sharedPreferences, context).start();
  }

  public static void markJustShown() {
    justShown = true;
  }
    
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!DeviceUtils.isTablet(this)) {
      // lock in portrait orientation for phones
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    Window window = getWindow();
    if (window != null) {
        window.setFormat(PixelFormat.RGBA_8888);
    }

    setContentView(R.layout.popup_missing_recipes);

    View yesButton = findViewById(R.id.yes);
    View noButton = findViewById(R.id.no);
    yesButton.setOnClickListener(new YesClickListener(this));
    noButton.setOnClickListener(new NoClickListener(this));
  }

  @Override
  public void onBackPressed() {
    finish();
    overridePendingTransition(R.anim.shrink_fade_out_center, 0);
  }
}
