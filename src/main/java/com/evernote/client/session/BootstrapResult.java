/*
 * An immutable pair made by BootstrapFetcher.fetch; BootstrapManager keeps it only when getInfo is
 * non-null and has profiles.
 */
package com.evernote.client.session;

import com.evernote.edam.userstore.BootstrapInfo;

/**
 * Bootstrap info together with the bootstrap server that gave it.
 */
public final class BootstrapResult {

  private final BootstrapInfo info;
  private final String profileName;

  public BootstrapResult(BootstrapInfo info, String profileName) {
    this.info = info;
    this.profileName = profileName;
  }

  public BootstrapInfo getInfo() {
    return info;
  }

  /** The bootstrap server the info came from. */
  public String getProfileName() {
    return profileName;
  }
}
