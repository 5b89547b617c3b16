// Stand-in for HockeyApp's obfuscated update listener (net.hockeyapp.android.o); the version this code calls is not served.
package net.hockeyapp.android;

public abstract class o {
  /** No update available. */
  public void a() {
  }

  /** An update is available. */
  public void b() {
  }

  /** Activity that shows an update. */
  public Class c() {
    return UpdateActivity.class;
  }
}
