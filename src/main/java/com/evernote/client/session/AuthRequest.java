/*
 * Holds the inputs of one sign-in attempt. Equality and hashing use only the username and the
 * host, each compared without regard to case, so a map keyed by requests keeps one entry per user
 * and host.
 */
package com.evernote.client.session;

/** Who signs in where; two requests for the same username and host (ignoring case) are equal. */
public final class AuthRequest {
  final boolean trySession;
  final String username;
  final String password;
  final String host;
  final String dataDir;
  final String dbBasename;
  final String shardId;

  public AuthRequest(boolean trySession, String username, String password, String host, String dataDir,
      String dbBasename, String shardId) {
    this.trySession = trySession;
    this.username = username;
    this.password = password;
    this.host = host;
    this.dataDir = dataDir;
    this.dbBasename = dbBasename;
    this.shardId = shardId;
  }

  @Override
  public int hashCode() {
    // Both parts are lowercased before hashing, so "Bob" at "Host.com" and "bob" at "host.com" get
    // the same hash, as equals needs; String.valueOf turns a null part into "null".
    return String.valueOf(username).toLowerCase().hashCode() + String.valueOf(host).toLowerCase().hashCode() * 3;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AuthRequest)) {
      return false;
    }
    AuthRequest that = (AuthRequest) o;
    return String.valueOf(username).equalsIgnoreCase(that.username) && String.valueOf(host).equalsIgnoreCase(that.host);
  }
}
