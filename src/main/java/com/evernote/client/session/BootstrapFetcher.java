/*
 * Opens a user-store client through ClientFactory for one server and port. It checks the client
 * version with that client, then asks for the BootstrapInfo of the default locale.
 */
package com.evernote.client.session;

import com.evernote.a.d.l;
import com.evernote.client.conn.ClientFactory;
import com.evernote.config.AppConfig;

import java.util.Locale;

/**
 * Asks one bootstrap server for the service profiles offered to this device's locale.
 */
public final class BootstrapFetcher {

  private final String server;
  private final int port;
  private final ClientFactory factory;

  public BootstrapFetcher(String server, int port, ClientFactory factory) {
    this.server = server;
    this.port = port;
    this.factory = factory;
  }

  /** The known bootstrap servers; the first is the service host setting. */
  public static BootstrapProfileNames getProfileNames() {
    // Only the service host is supplied; the second name is null.
    return new BootstrapProfileNames(AppConfig.getInstance().getServiceHost(), null);
  }

  /** Throws UnsupportedVersionException when the server no longer serves this client's protocol version. */
  public BootstrapResult fetch() throws Exception {
    l userStore = factory.createUserStoreClient(server, port);
    // When a returns false for the client version, the fetch stops with
    // UnsupportedVersionException before any locale request is made.
    if (!userStore.a(factory.getClientVersion())) {
      throw new UnsupportedVersionException("1.23");
    }
    // The locale goes in Locale.toString form, such as en_US, and the server name is kept with the
    // result.
    return new BootstrapResult(userStore.b(Locale.getDefault().toString()), server);
  }
}
