// Stand-in for HockeyApp's UpdateInfoListener (net.hockeyapp.android); the version this code calls is not served.
package net.hockeyapp.android;

public interface UpdateInfoListener {
  int getCurrentVersionCode();
}
