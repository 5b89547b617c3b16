/*
 * Builds an ordered list of servers and runs BootstrapFetcher on each with port 0. It returns the
 * first server whose BootstrapInfo has at least one profile.
 */
package com.evernote.client.session;

import com.evernote.client.conn.ClientFactory;
import com.evernote.client.dao2.BootstrapInfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the service profiles: asks the known bootstrap servers in turn (the second first for
 * Chinese locales) and answers with the first that replies with profiles.
 */
public final class BootstrapManager {

  private final ClientFactory factory;

  public BootstrapManager(ClientFactory factory) {
    this.factory = factory;
  }

  public BootstrapResponse getBootstrapResponse() throws Exception {
    BootstrapProfileNames names = BootstrapFetcher.getProfileNames();
    List<String> servers = new ArrayList<String>();
    // Example: with names a and b, a Chinese locale gives [b, a] and any other locale gives [a,
    // b]; the contains check keeps b from being added twice.
    if (names.getSecondName() != null && BootstrapInfoHelper.isChineseLocale(Locale.getDefault())) {
      servers.add(names.getSecondName());
    }
    servers.add(names.getFirstName());
    if (names.getSecondName() != null && !servers.contains(names.getSecondName())) {
      servers.add(names.getSecondName());
    }
    Exception last = null;
    for (String server : servers) {
      try {
        BootstrapResult result = new BootstrapFetcher(server, 0, factory).fetch();
        if (result.getInfo() != null && result.getInfo().getProfilesSize() > 0) {
          return new BootstrapResponse(server, result.getInfo());
        }
      } catch (UnsupportedVersionException e) {
        // A version refusal ends the whole search at once instead of moving on to the next server.
        throw e;
      } catch (Exception e) {
        last = e;
      }
    }
    // If any server threw, the last exception surfaces even when a later server replied without
    // profiles. The result is null only when no server threw.
    if (last != null) {
      throw last;
    }
    return null;
  }
}
