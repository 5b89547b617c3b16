// Stand-in for HockeyApp's UpdateManager (net.hockeyapp.android); the version this code calls is not served.
// Its answer comes from the HockeyApp service's versions list in the file named by the hockeyapp.versions setting
// (the start's -Dhockeyapp.versions), a JSON array of {"version", "shortversion", "timestamp"} objects: an update
// when the highest version is above the installed versionCode, else (or without the file) none.
package net.hockeyapp.android;

import android.app.Activity;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;

public final class UpdateManager {

  private UpdateManager() {
  }

  public static void register(Activity activity, String appIdentifier, o listener) {
    String json = null;
    int highest = 0;
    int installed = 0;
    try {
      json = new String(Files.readAllBytes(Paths.get(System.getProperty("hockeyapp.versions"))), "UTF-8");
      JSONArray versions = new JSONArray(json);
      for (int k = 0; k < versions.length(); k++) {
        highest = Math.max(highest, versions.getJSONObject(k).optInt("version"));
      }
      installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    } catch (Exception e) {
      highest = 0;
    }
    // The listener is called at once on the calling thread, whereas the library checks for updates
    // in a background task.
    if (highest <= installed) {
      listener.a();
      return;
    }
    listener.b();
    Intent intent = new Intent(activity, listener.c());
    intent.putExtra("json", json);
    activity.startActivity(intent);
  }
}
