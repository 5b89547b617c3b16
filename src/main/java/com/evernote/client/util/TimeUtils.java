/*
 * Converts minutes to milliseconds and derives a day from that: 24 × 60 × 60000 = 86,400,000 ms,
 * which is also the version-check interval.
 */
package com.evernote.client.util;

/** Time spans used by the client. */
public final class TimeUtils {
  private TimeUtils() {}

  public static long minutesToMillis(long minutes) {
    return minutes * 60L * 1000L;
  }

  public static long getMillisPerDay() {
    return 24L * 60L * minutesToMillis(1);
  }

  /** How often the client asks the service whether its version is still supported. */
  public static long versionCheckInterval() {
    return getMillisPerDay();
  }
}
