/*
 * Keeps static counters and a timestamp under the class lock. trackStart raises the start count
 * and, through track, the tracked count; refresh records the current time.
 */
package com.evernote.food;

/**
 * Counts screen events for analytics: track() for each screen shown or left, trackStart() for a
 * fragment start, refresh() when an activity's visibility changes.
 */
public final class ActivityTracker {
  private static int tracked;
  private static int started;
  private static long lastRefresh;

  private ActivityTracker() {
  }

  public static synchronized void track() {
    tracked++;
  }

  public static synchronized void trackStart() {
    started++;
    track();
  }

  public static synchronized void refresh() {
    lastRefresh = System.currentTimeMillis();
  }
}
