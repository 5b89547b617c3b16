// Stand-in for HockeyApp's obfuscated crash listener (net.hockeyapp.android.g); the version this code calls is not served.
package net.hockeyapp.android;

public abstract class g {
  /** Whether found crashes are sent without asking. */
  public Boolean a() {
    return false;
  }

  /** Description sent with a crash. */
  public String b() {
    return null;
  }

  /** Called when crashes were not sent. */
  public void c() {
  }
}
