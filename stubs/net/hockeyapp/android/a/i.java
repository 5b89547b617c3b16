// Stand-in for HockeyApp's obfuscated version helper (net.hockeyapp.android.a.i); the version this code calls is not served.
// Reads the newest entry of the versions JSON ({"version", "shortversion", "timestamp"} objects).
package net.hockeyapp.android.a;

import android.content.Context;

import net.hockeyapp.android.UpdateInfoListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;

public final class i {
  private JSONObject newest = new JSONObject();

  public i(Context context, String infoJson, UpdateInfoListener listener) {
    try {
      JSONArray versions = new JSONArray(infoJson);
      for (int k = 0; k < versions.length(); k++) {
        JSONObject v = versions.getJSONObject(k);
        if (v.optInt("version") > newest.optInt("version", Integer.MIN_VALUE)) {
          newest = v;
        }
      }
    } catch (JSONException e) {
    } catch (NullPointerException e) {
    }
  }

  /** Version name and code of the newest version. */
  public String a() {
    return newest.optString("shortversion") + " (" + newest.optString("version") + ")";
  }

  /** Release date of the newest version. */
  public String b() {
    long seconds = newest.optLong("timestamp");
    return seconds == 0 ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(seconds * 1000));
  }
}
