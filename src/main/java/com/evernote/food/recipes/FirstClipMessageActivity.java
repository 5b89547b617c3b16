/*
 * Shows a centered popup with the first-clip message and posts a FirstClipDismissTask on a Handler
 * to run 3000 ms later. Start and stop are reported to ActivityTracker, and phones are locked to
 * portrait.
 */
package com.evernote.food.recipes;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.evernote.food.ActivityTracker;
import com.evernote.food.R;
import com.evernote.util.DeviceUtils;

public class FirstClipMessageActivity extends Activity {
  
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
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Tablets keep free rotation; only phones are fixed to portrait.
    if (!DeviceUtils.isTablet(this)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    setContentView(R.layout.popup_center_screen);

    TextView tv = (TextView) findViewById(R.id.message);
    tv.setText(R.string.first_clip_message);

    // Run the dismiss task after 3 seconds.
    new Handler().postDelayed(new FirstClipDismissTask(this), 3000);
  }

}
