/*
 * Mutable counter pair. incrementCount and reset change only count, so lastInterval survives a
 * reset. The no-argument form starts both at zero.
 */
package com.evernote.client.dao;

/**
 * Session count of one login and the 15-minute interval of its last counted session.
 */
public class SessionInfo {

  private int count;
  private long lastInterval;

  public SessionInfo() {
  }

  public SessionInfo(int count, long lastInterval) {
    this.count = count;
    this.lastInterval = lastInterval;
  }

  public int getCount() {
    return count;
  }

  public void incrementCount() {
    count++;
  }

  public long getLastInterval() {
    return lastInterval;
  }

  public void setLastInterval(long lastInterval) {
    this.lastInterval = lastInterval;
  }

  public void reset() {
    count = 0;
  }
}
