/*
 * Full-screen splash showing a random background image and a locale-dependent logo, which
 * SplashFinishRunnable is scheduled to handle after two seconds. Other activities call show from
 * onCreate. showIfNeeded uses preferences and a process-wide static flag to decide whether to
 * launch it, and it stamps the current time on every call. recycleViews releases the image views
 * and the drawing-cache bitmap once the activity finishes or is destroyed.
 */
package com.evernote.food;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evernote.client.dao2.BootstrapInfoHelper;

import java.util.Locale;
import java.util.Random;

public class SplashActivity extends android.app.Activity {

  Handler handler = new Handler();

  private ImageView backgroundImage;

  private ImageView logoImage;

  boolean destroyed;

  private int[] splashImages = { R.drawable.si_1, R.drawable.si_2,
      R.drawable.si_3 };

  /**
   * Static, so it lasts for the process; once set, only a fresh start of MealBrowserActivity can
   * show the splash again.
   */
  private static boolean launchedThisSession = false;

  public static boolean show(Activity activity, Bundle savedInstanceState) {
    return showIfNeeded(activity, savedInstanceState);
  }

  private static boolean showIfNeeded(Activity activity, Bundle savedInstanceState) {
    SharedPreferences pref = AppPrefs.getPreferences(activity);
    boolean showedSplash = false;
    // True only when MealBrowserActivity is created fresh, not re-created from saved state.
    boolean isMealBrowser = savedInstanceState == null && activity instanceof MealBrowserActivity;
    if (!pref.getBoolean("DisableSplashScreen", false) && (isMealBrowser || !launchedThisSession)) {
      long lastSplashTime = pref.getLong("LastSplash", 0);
      long timeSince = System.currentTimeMillis() - lastSplashTime;
      // A re-created activity other than the browser never shows the splash.
      boolean fresh = (savedInstanceState != null && !(activity instanceof MealBrowserActivity));
      // 1000*60*60 is 3,600,000 ms, one hour. Example: another activity's first call two hours
      // after the last call shows the splash, while a call after 30 minutes does not; a fresh
      // browser start shows it regardless, unless it is disabled.
      if ((timeSince > 1000 * 60 * 60 && !fresh) || isMealBrowser) {
        Intent intent = new Intent();
        intent.setClass(activity, SplashActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        launchedThisSession = true;
        showedSplash = true;
      }
    }
    // Written even when nothing is shown, so the hour counts from the last call to show, not from
    // the last splash shown.
    pref.edit().putLong("LastSplash", System.currentTimeMillis()).commit();
    return showedSplash;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      setContentView(R.layout.splash_activity);

      Window window = getWindow();
      if (window != null) {
        window.setFormat(PixelFormat.RGBA_8888);
        window.setBackgroundDrawableResource(R.drawable.black);
      }
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      int rand = new Random().nextInt(splashImages.length);
      backgroundImage.setImageResource(splashImages[rand]);
      backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

      logoImage = (ImageView) findViewById(R.id.splash_logo);
      if (BootstrapInfoHelper.isChineseLocale(Locale.getDefault())) {
        logoImage.setImageResource(R.drawable.food_logotype_china);
      }

      backgroundImage.setVisibility(View.VISIBLE);
      // The splash is handed to SplashFinishRunnable after 2000 ms.
      handler.postDelayed(new SplashFinishRunnable(this), 2000);
    } catch (OutOfMemoryError oom) {
      finish();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (isFinishing()) {
      destroyed = true;
      recycleViews();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    destroyed = true;
    recycleViews();
  }

  private void recycleViews() {
    if (backgroundImage != null) {
      // The cache bitmap is taken before the image is cleared and the cache is disabled, then
      // recycled.
      Bitmap bitmap = backgroundImage.getDrawingCache();
      backgroundImage.setImageDrawable(null);
      backgroundImage.setDrawingCacheEnabled(false);
      if (bitmap != null)
        bitmap.recycle();

      FrameLayout parent = (FrameLayout) backgroundImage.getParent();
      // Assumes the image sits directly in a FrameLayout and removes every child of that layout.
      parent.removeAllViews();
      backgroundImage = null;
    }

    if (logoImage != null) {
      logoImage.setImageDrawable(null);
      logoImage.setDrawingCacheEnabled(false);
      logoImage = null;
    }
  }

  @Override
  public void onBackPressed() {
    finish();
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }
}
