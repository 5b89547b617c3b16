/*
 * Update screen that extends HockeyApp's UpdateActivity with this app's own layout. onCreate logs
 * the "json" extra and hands it, with a callback bound to this activity, to an update helper.
 * configureLayout then shows the icon and a two-line version label whose lines come from the
 * helper's a() and b().
 */
package com.evernote.food;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.hockeyapp.android.UpdateActivity;

public class FoodUpdateActivity extends UpdateActivity {
  /**
   * Public and static, so any code can change the icon; -1 hides nothing but skips setting it.
   */
  public static int iconResource = R.drawable.ic_launcher;

  private net.hockeyapp.android.a.i updateHelper;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    String url = getIntent().getStringExtra("json");
    Log.d("FoodUpdateActivity", "jsonString=" + url);
    Bundle extras = getIntent().getExtras();
    // The helper is built before configureLayout, which reads its values.
    updateHelper = new net.hockeyapp.android.a.i(this, url, new UpdateInfoCallback(this));
    configureLayout();
  }

  @Override
  public final ViewGroup getLayoutView() {
    Log.d("FoodUpdateActivity", "getLayoutView()");
    // Inflated without a parent, so the returned view carries no layout params from a container.
    return (ViewGroup) this.getLayoutInflater().inflate(R.layout.update_view, null, false);
  }

  @Override
  protected final void b() {}
  
  @Override
  public final void c() {
    // Turns the update button back on.
    this.findViewById(R.id.update_button).setEnabled(true);
  }

  private void configureLayout() {
    Log.d("FoodUpdateActivity", "configureLayoutView()");
    if (iconResource != -1) {
      ImageView iconView = (ImageView) findViewById(R.id.icon_view);
      iconView.setImageDrawable(getResources().getDrawable(iconResource));
    }
    
    TextView versionLabel = (TextView) findViewById(R.id.version_label);
    
    String version = updateHelper.a();
    String date = updateHelper.b();
    // The first line is "Version " followed by the first value, the second line is the second
    // value.
    versionLabel.setText("Version " + version + "\n" + date);
 }
 
}
