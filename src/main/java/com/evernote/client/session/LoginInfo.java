/*
 * Holds one Evernote account's identity (username, service host and port), its auth state (token,
 * user id, note store URL, expiration) and local storage names. Username and service host are set
 * only by the constructor and alone decide equality and hash, compared without regard to case.
 * This lets SessionManager use instances as keys of its session cache while the auth fields change
 * through the setters.
 */
package com.evernote.client.session;

import android.text.TextUtils;

/**
 * Simple class to contain all the information about the user's Evernote account and service configuration.
 */
public final class LoginInfo {

  private String username;
  private String authToken;
  private Integer userId;
  private String noteStoreUrl;
  private Long expirationTime;

  private String serviceHost;
  private String webPrefixUrl;
  private String webApiUrl;

  private String dataDir;
  private String dbBasename;
  private boolean isDefault;

  private Integer servicePort;

  /**
   * When trySession is true, username and host must be non-empty and the port must lie in
   * 0..65535, else IllegalArgumentException is thrown. When false, nothing is checked and nulls
   * are kept, though such an instance then equals only itself.
   */
  public LoginInfo(boolean trySession, String username, String authToken, String serviceHost, String dataDir, String dbBasename, Integer servicePort) {
    if (trySession) {
      if (username == null || username.length() <= 0) {
        throw new IllegalArgumentException("Username is required");
      }
      if (serviceHost == null || serviceHost.length() <= 0) {
        throw new IllegalArgumentException("Service host is required");
      }
      if (servicePort == null || servicePort < 0 || servicePort > 65535) {
        throw new IllegalArgumentException("Service port required & 16-bit");
      }
    }
    this.username = username;
    this.authToken = authToken;
    this.serviceHost = serviceHost;
    this.dataDir = dataDir;
    this.dbBasename = dbBasename;
    this.servicePort = servicePort;
  }

  public final String getUsername() {
    return this.username;
  }

  public final String getAuthToken() {
    return this.authToken;
  }

  public final void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

  public final Integer getUserId() {
    return this.userId;
  }

  public final void setUserId(Integer userId) {
    this.userId = userId;
  }

  public final String getNoteStoreUrl() {
    return this.noteStoreUrl;
  }

  public final void setNoteStoreUrl(String noteStoreUrl) {
    this.noteStoreUrl = noteStoreUrl;
  }

  public final Long getExpirationTime() {
    return this.expirationTime;
  }

  public final void setExpirationTime(Long expirationTime) {
    this.expirationTime = expirationTime;
  }
  
  public final String getServiceHost() {
    return this.serviceHost;
  }

  public final String getDataDir() {
    return this.dataDir;
  }

  public final String getDbBasename() {
    return this.dbBasename;
  }

  public final Integer getServicePort() {
    return this.servicePort;
  }

  public final String getWebPrefixUrl() {
    return webPrefixUrl;
  }

  public final void setWebPrefixUrl(String webPrefixUrl) {
    this.webPrefixUrl = webPrefixUrl;
  }

  public final String getWebApiUrl() {
    return webApiUrl;
  }

  public final void setWebApiUrl(String webApiUrl) {
    this.webApiUrl = webApiUrl;
  }

  /**
   * Copies the user id, the auth expiration time and the URL fields from the session into this
   * object. SessionManager calls it after a session authenticates or finishes its two-factor
   * sign-in.
   */
  public final void updateFrom(AbstractSession session) {
    setUserId(session.getUserId());

    String validToken = session.getValidAuthToken();
    if (validToken == null) {
      validToken = "";
    } else if (!TextUtils.isEmpty(validToken)) {
      setAuthToken("");
    }
    setNoteStoreUrl(validToken);

    setExpirationTime(session.getAuthExpirationTime());
    setWebPrefixUrl(session.getNoteStoreUrl());
    setWebApiUrl(session.getWebPrefixUrl());
  }

  @Override
  public final int hashCode() {
    // Username and host have no setters, so the hash of a cached key stays stable while auth
    // fields change. A null in either field gives 0.
    if (this.username == null || this.serviceHost == null) {
      return 0;
    }
    else {
      // Lowercasing matches equals: "Bob" on "HOST" and "bob" on "host" give the same hash and
      // compare equal.
      return this.username.toLowerCase().hashCode()
          + this.serviceHost.toLowerCase().hashCode()*3;
    }
  }

  @Override
  public final boolean equals(Object that) {
    if (this == that) {
      return true;
    }
    // Requires the exact same class; since the class is final, this only rules out other types.
    if (that == null || !(that.getClass().equals(this.getClass()))) {
      return false;
    }

    LoginInfo other = (LoginInfo) that;
    // Equality is done through the username and service host
    if (this.username == null || other.username == null
        || this.serviceHost == null || other.serviceHost == null) {
      // Instances missing a username or host never compare equal to another instance, even when
      // both lack the same field.
      return false;
    }

    if (!this.username.toLowerCase().equals(other.username.toLowerCase())) {
      return false;
    }
    if (!this.serviceHost.toLowerCase().equals(other.serviceHost.toLowerCase())) {
      return false;
    }

    return true;
  }

  @Override
  public final String toString() {
    // Leaves out the auth token, user id, note store URL and web URLs.
    StringBuilder sb = new StringBuilder();
    sb.append("LoginInfo {");
    sb.append(" username=");
    sb.append(this.username);
    sb.append(" serviceHost=");
    sb.append(this.serviceHost);
    sb.append(" servicePort=");
    sb.append(this.servicePort);
    sb.append(" dataDir=");
    sb.append(this.dataDir);
    sb.append(" dbBasename=");
    sb.append(this.dbBasename);
    sb.append(" isDefault=");
    sb.append(this.isDefault);
    sb.append("}");
    return sb.toString();
  }
}
