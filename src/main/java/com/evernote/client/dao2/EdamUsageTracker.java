/*
 * Counts how many 15-minute windows each login has been active in, and persists the counts as JSON
 * in the default SharedPreferences. The constructor loads the saved counts into the inherited
 * sessions map. event and reset save the whole map again after they change a SessionInfo.
 */
package com.evernote.client.dao2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao.SessionInfo;
import com.evernote.client.session.LoginInfo;

public final class EdamUsageTracker extends AccountStore {
  protected SharedPreferences prefs;

  public EdamUsageTracker(Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    this.loadSessions();
  }

  @Override
  public final void event(LoginInfo loginInfo) {
    if (loginInfo == null) {
      Log.e("AndroidEDAMUsage", "event() loginInfo=null");
    } else {
      long now = System.currentTimeMillis();
      // Index of the 15-minute window since the epoch. For example, now = 3,600,000 ms gives
      // 3,600,000/15/60/1000 = 4.
      long currentInterval = now / 15L / 60L / 1000L;
      SessionInfo ss = (SessionInfo) this.sessions.get(loginInfo);
      if (ss == null) {
        ss = new SessionInfo();
        this.sessions.put(loginInfo, ss);
      }

      // Counts at most once per window: more events in the same window leave the count as it is
      // and skip the save.
      if (currentInterval != ss.getLastInterval()) {
        Log.d("AndroidEDAMUsage", "increment session count");
        ss.incrementCount();
        ss.setLastInterval(currentInterval);
        this.saveSessions();
      }

    }
  }

  @Override
  public final int getSessionCount(LoginInfo loginInfo) {
    int rv = 0;
    if (loginInfo == null) {
      Log.e("AndroidEDAMUsage", "getSessionCount() info=null");
    } else {
      SessionInfo ss = (SessionInfo) this.sessions.get(loginInfo);
      // A login with no recorded events counts as 0.
      rv = ss == null ? 0 : ss.getCount();
    }

    return rv;
  }

  @Override
  public final void reset(LoginInfo loginInfo) {
    if (loginInfo == null) {
      Log.e("AndroidEDAMUsage", "reset() info=null");
    } else {
      Log.d("AndroidEDAMUsage", "reset() info=" + loginInfo.getUsername());
      SessionInfo ss = (SessionInfo) this.sessions.get(loginInfo);
      // A login with no entry is ignored, and nothing is saved.
      if (ss != null) {
        ss.reset();
        this.saveSessions();
      }

    }
  }

  private void loadSessions() {
    // Expected shape:
    // {"SessionInfos":[{"LoginHost","LoginUsername","SessionCount","SessionLastInterval"},...]}. A
    // missing key leaves the map empty.
    String loadedJSONString = this.prefs.getString("AndroidEDAMUsage", null);
    if (loadedJSONString != null) {
      Log.d("AndroidEDAMUsage", "Found string in prefs" + loadedJSONString);

      try {
        // Get array within object...
        JSONArray sessionArray = (new JSONObject(loadedJSONString)).getJSONArray("SessionInfos");
        if (sessionArray != null) {
          int numEntries = sessionArray.length();

          for (int i = 0; i < numEntries; ++i) {
            // A bad entry is logged and skipped so the other entries still load; a failure to
            // parse the outer object loads nothing.
            try {
              // Create a session object from the session elements JSON object.
              JSONObject sessionObject = sessionArray.getJSONObject(i);
              if (sessionObject != null) {
                String host = sessionObject.getString("LoginHost");
                String username = sessionObject.getString("LoginUsername");
                if (host != null && username != null) {
                  // Rebuilt logins carry only username and host, and the other fields are null,
                  // false or 0.
                  LoginInfo loginInfo = new LoginInfo(false, username, null, host, null, null, 0);
                  int count = sessionObject.getInt("SessionCount");
                  long lastInterval = (long) sessionObject.getInt("SessionLastInterval");
                  Log.d("AndroidEDAMUsage", "found session for loginInfo=" + username + " count=" + count + " lastInterval=" + lastInterval);
                  SessionInfo sessionInfo = new SessionInfo(count, lastInterval);
                  this.sessions.put(loginInfo, sessionInfo);
                } else {
                  Log.e("AndroidEDAMUsage", "load() - loginHost or loginUsername is null - host=" + host + " username=" + username);
                }
              } else {
                Log.w("AndroidEDAMUsage", "load() - Session object is null");
              }
            } catch (Exception ex) {
              Log.e("AndroidEDAMUsage", "Error parsing session entry", ex);
            }
          }
        } else {
          Log.w("AndroidEDAMUsage", "load() - Session array is null");
        }
      } catch (Exception ex) {
        Log.e("AndroidEDAMUsage", "load() - Error while loading persisted session data", ex);
      }
    }

  }

  private void saveSessions() {
    // An empty map is never written, so the stored JSON keeps its last non-empty contents.
    if (!this.sessions.isEmpty()) {
      LoginInfo key;
      Iterator iterator;
      try {
        JSONObject jsonObject = new JSONObject();
        // The entries are copied before iterating, so the loop works on a fixed set.
        Set es = new HashSet(this.sessions.entrySet());
        JSONArray jsonArray = new JSONArray();
        jsonObject.put("SessionInfos", jsonArray);
        iterator = es.iterator();

        while (iterator.hasNext()) {
          Map.Entry entry = (Map.Entry) iterator.next();

          try {
            key = (LoginInfo) entry.getKey();
            SessionInfo value = (SessionInfo) entry.getValue();
            if (key == null) {
              Log.e("AndroidEDAMUsage", "loginInfo is null");
            } else if (value == null) {
              Log.e("AndroidEDAMUsage", "sessionInfo is null");
            } else {
              JSONObject jsonSession = new JSONObject();
              jsonSession.put("LoginHost", key.getServiceHost());
              jsonSession.put("LoginUsername", key.getUsername());
              jsonSession.put("SessionCount", value.getCount());
              jsonSession.put("SessionLastInterval", value.getLastInterval());
              // accumulate on a key that already holds a JSONArray appends to that array, so every
              // session ends up inside "SessionInfos".
              jsonObject.accumulate("SessionInfos", jsonSession);
            }
          } catch (Exception ex) {
            Log.e("AndroidEDAMUsage", "persist() - " + "Error while creating JSON for session - " + entry.getKey());
          }
        }

        Log.d("AndroidEDAMUsage", "jsonString=" + jsonObject);
        // commit writes the preferences at once and blocks the calling thread until it finishes.
        this.prefs.edit().putString("AndroidEDAMUsage", jsonObject.toString()).commit();
      } catch (Exception ex) {
        Log.e("AndroidEDAMUsage", "Exception while persisting session info", ex);
      }
    }
  }
}
