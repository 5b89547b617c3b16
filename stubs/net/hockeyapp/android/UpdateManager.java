// Stand-in for HockeyApp's UpdateManager (net.hockeyapp.android); the version this code calls is not served.
// Reports no update unless setAvailableUpdate (a test's call) holds the versions JSON of one.
package net.hockeyapp.android;

import android.app.Activity;
import android.content.Intent;

public final class UpdateManager {
  private static String availableUpdate;

  private UpdateManager() {
  }

  public static void setAvailableUpdate(String versionsJson) {
    availableUpdate = versionsJson;
  }

  public static void register(Activity activity, String appIdentifier, o listener) {
    String json = availableUpdate;
    if (json == null) {
      listener.a();
      return;
    }
    listener.b();
    Intent intent = new Intent(activity, listener.c());
    intent.putExtra("json", json);
    activity.startActivity(intent);
  }
}
