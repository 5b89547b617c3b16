/*
 * An immutable pair of a server name and the BootstrapInfo it returned. BootstrapManager builds it
 * only when that info holds at least one profile.
 */
package com.evernote.client.session;

import com.evernote.edam.userstore.BootstrapInfo;

/**
 * The answer of the first bootstrap server that answered.
 */
public final class BootstrapResponse {

  private final String serverUrl;
  private final BootstrapInfo bootstrapInfo;

  public BootstrapResponse(String serverUrl, BootstrapInfo bootstrapInfo) {
    this.serverUrl = serverUrl;
    this.bootstrapInfo = bootstrapInfo;
  }

  public String getServerUrl() {
    return serverUrl;
  }

  public BootstrapInfo getBootstrapInfo() {
    return bootstrapInfo;
  }
}
