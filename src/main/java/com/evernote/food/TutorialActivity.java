/*
 * Shows the tutorial once per install. showIfFirstRun starts it and sets the preference
 * immediately, so later calls return false. The activity hosts the fragment from createFragment
 * and passes its launch intent to that fragment after the storage check.
 */
package com.evernote.food;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.evernote.ui.BaseFoodFragment;
import com.evernote.ui.FoodFragmentActivity;
import com.evernote.ui.food.StorageHelper;

public class TutorialActivity extends FoodFragmentActivity {

  public static boolean showIfFirstRun(Activity activity) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
    if (!pref.getBoolean("TUTORIAL_SHOWN_PREF", false)) {
      Intent intent = new Intent();
      intent.setClass(activity, TutorialActivity.class);
      activity.startActivity(intent);
      // The flag is saved at launch, not on completion, so a tutorial left early is not offered
      // again.
      pref.edit().putBoolean("TUTORIAL_SHOWN_PREF", true).commit();
      return true;
    }
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The check's second argument is true only on first creation, not when the activity is
    // re-created.
    if (StorageHelper.ensureStorageMounted(this, savedInstanceState == null)) {
      Window window = getWindow();
      if (window != null) {
        window.setFormat(PixelFormat.RGBA_8888);
        final BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.app_background);
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        window.setBackgroundDrawable(bg);
      }
      Intent intent = getIntent();
      fragment.handleIntent(intent);
    }
  }

  @Override
  public final BaseFoodFragment createFragment() {
    return TutorialFragment.newInstance();
  }

  @Override
  public void onBackPressed() {
    finish();
    // Leaves with the shrink-and-fade animation and no enter animation for the screen below.
    overridePendingTransition(R.anim.shrink_fade_out_center, 0);
  }
}
