// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.userstore;

import com.evernote.edam.type.User;
import java.io.Serializable;
import java.util.Objects;

/**
 * Holds the result of an authentication call, with presence tracked for each field except the two
 * second-factor fields. Unlike the generated Thrift class, it has no TBase serialization, no
 * deepCopy and no toString override.
 */
public class AuthenticationResult implements Serializable {
  private long currentTime;
  private boolean currentTimeIsSet;
  private String authenticationToken;
  private long expiration;
  private boolean expirationIsSet;
  private User user;
  private String noteStoreUrl;
  private String webApiUrlPrefix;
  private boolean secondFactorRequired;
  private String secondFactorDeliveryHint;

  public AuthenticationResult() {
  }

  public long getCurrentTime() {
    return this.currentTime;
  }

  public AuthenticationResult setCurrentTime(long currentTime) {
    this.currentTime = currentTime;
    this.currentTimeIsSet = true;
    return this;
  }

  public boolean isSetCurrentTime() {
    return this.currentTimeIsSet;
  }

  public void unsetCurrentTime() {
    this.currentTimeIsSet = false;
  }

  public String getAuthenticationToken() {
    return this.authenticationToken;
  }

  public AuthenticationResult setAuthenticationToken(String authenticationToken) {
    this.authenticationToken = authenticationToken;
    return this;
  }

  public boolean isSetAuthenticationToken() {
    return this.authenticationToken != null;
  }

  public void unsetAuthenticationToken() {
    this.authenticationToken = null;
  }

  public long getExpiration() {
    return this.expiration;
  }

  public AuthenticationResult setExpiration(long expiration) {
    this.expiration = expiration;
    this.expirationIsSet = true;
    return this;
  }

  public boolean isSetExpiration() {
    return this.expirationIsSet;
  }

  public void unsetExpiration() {
    this.expirationIsSet = false;
  }

  public User getUser() {
    return this.user;
  }

  public AuthenticationResult setUser(User user) {
    this.user = user;
    return this;
  }

  public boolean isSetUser() {
    return this.user != null;
  }

  public void unsetUser() {
    this.user = null;
  }

  public String getNoteStoreUrl() {
    return this.noteStoreUrl;
  }

  public AuthenticationResult setNoteStoreUrl(String noteStoreUrl) {
    this.noteStoreUrl = noteStoreUrl;
    return this;
  }

  public boolean isSetNoteStoreUrl() {
    return this.noteStoreUrl != null;
  }

  public void unsetNoteStoreUrl() {
    this.noteStoreUrl = null;
  }

  public String getWebApiUrlPrefix() {
    return this.webApiUrlPrefix;
  }

  public AuthenticationResult setWebApiUrlPrefix(String webApiUrlPrefix) {
    this.webApiUrlPrefix = webApiUrlPrefix;
    return this;
  }

  public boolean isSetWebApiUrlPrefix() {
    return this.webApiUrlPrefix != null;
  }

  public void unsetWebApiUrlPrefix() {
    this.webApiUrlPrefix = null;
  }

  public boolean isSecondFactorRequired() {
    return this.secondFactorRequired;
  }

  /**
   * Sets no IsSet flag, and this stub has no isSet or unset method for the field, while the
   * generated class tracks its presence.
   */
  public AuthenticationResult setSecondFactorRequired(boolean secondFactorRequired) {
    this.secondFactorRequired = secondFactorRequired;
    return this;
  }

  public String getSecondFactorDeliveryHint() {
    return this.secondFactorDeliveryHint;
  }

  public AuthenticationResult setSecondFactorDeliveryHint(String secondFactorDeliveryHint) {
    this.secondFactorDeliveryHint = secondFactorDeliveryHint;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AuthenticationResult)) {
      return false;
    }
    AuthenticationResult that = (AuthenticationResult) o;
    // Leaves out secondFactorRequired and secondFactorDeliveryHint, so results that differ only in
    // those fields compare equal and hash alike, unlike the generated equals, which compares every
    // field.
    return (currentTimeIsSet == that.currentTimeIsSet && (!currentTimeIsSet || currentTime == that.currentTime))
        && (Objects.equals(authenticationToken, that.authenticationToken))
        && (expirationIsSet == that.expirationIsSet && (!expirationIsSet || expiration == that.expiration))
        && (Objects.equals(user, that.user))
        && (Objects.equals(noteStoreUrl, that.noteStoreUrl))
        && (Objects.equals(webApiUrlPrefix, that.webApiUrlPrefix));
  }

  @Override
  public int hashCode() {
    return Objects.hash(currentTimeIsSet ? currentTime : null, authenticationToken, expirationIsSet ? expiration : null, user, noteStoreUrl, webApiUrlPrefix);
  }
}
