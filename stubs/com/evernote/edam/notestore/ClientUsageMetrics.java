// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.notestore;

import java.io.Serializable;
import java.util.Objects;

/**
 * Implements only Serializable, not the library's TBase, so it has no Thrift read, write, validate
 * or deepCopy.
 */
public class ClientUsageMetrics implements Serializable {
  private int sessions;
  private boolean sessionsIsSet;

  public ClientUsageMetrics() {
  }

  public int getSessions() {
    return this.sessions;
  }

  public ClientUsageMetrics setSessions(int sessions) {
    this.sessions = sessions;
    this.sessionsIsSet = true;
    return this;
  }

  public boolean isSetSessions() {
    return this.sessionsIsSet;
  }

  public void unsetSessions() {
    this.sessionsIsSet = false;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ClientUsageMetrics)) {
      return false;
    }
    ClientUsageMetrics that = (ClientUsageMetrics) o;
    return (sessionsIsSet == that.sessionsIsSet && (!sessionsIsSet || sessions == that.sessions));
  }

  @Override
  public int hashCode() {
    return Objects.hash(sessionsIsSet ? sessions : null);
  }
}
