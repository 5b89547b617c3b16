/*
 * Keeps a deadline in wall-clock milliseconds. set moves the deadline without changing the stored
 * span, and getRemaining turns negative once the deadline has passed.
 */
package com.evernote.client.util;

/** Counts down a span of time from when it is set. */
public final class ExpiryTimer {
  private final long span;
  private long expiresAt;

  public ExpiryTimer(long millis) {
    span = millis;
    set(millis);
  }

  public void set(long millis) {
    expiresAt = System.currentTimeMillis() + millis;
  }

  /** Starts the timer's own span again. */
  public void reset() {
    set(span);
  }

  public long getRemaining() {
    return expiresAt - System.currentTimeMillis();
  }
}
