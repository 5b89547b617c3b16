// Stand-in for HockeyApp's UpdateActivity (net.hockeyapp.android); the version this code calls is not served.
// Shows the subclass's layout; no download can be had, so b() re-enables the update button.
package net.hockeyapp.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class UpdateActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutView());
  }

  public ViewGroup getLayoutView() {
    // An empty layout, whereas the library's version builds the update screen.
    return new LinearLayout(this);
  }

  /** Starts the download of the update. */
  protected void b() {
    c();
  }

  /** Enables the update button. */
  public void c() {
  }
}
