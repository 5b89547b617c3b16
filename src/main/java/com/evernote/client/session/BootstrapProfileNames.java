/*
 * Pairs the two server names that BootstrapManager puts in order; a null second name means only
 * the first server is tried.
 */
package com.evernote.client.session;

/**
 * The two bootstrap servers the app knows: the service's main one and its second (regional) one,
 * which may be absent.
 */
public final class BootstrapProfileNames {

  private final String firstName;
  private final String secondName;

  public BootstrapProfileNames(String firstName, String secondName) {
    this.firstName = firstName;
    this.secondName = secondName;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getSecondName() {
    return secondName;
  }
}
