// Stands in for the note service's UserStore calls: version check, bootstrap, authentication, user.
package standin.noteservice;

import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.edam.userstore.BootstrapSettings;

import com.sun.net.httpserver.HttpExchange;

final class UserStoreHandler {

  static final short EDAM_VERSION_MAJOR = 1;
  static final short EDAM_VERSION_MINOR_MIN = 20;

  private final NoteService service;

  UserStoreHandler(NoteService service) {
    this.service = service;
  }

  boolean checkVersion(HttpExchange ex, String clientName, short major, short minor) {
    return clientName != null && major == EDAM_VERSION_MAJOR && minor >= EDAM_VERSION_MINOR_MIN;
  }

  /** One profile per service this host offers; Chinese locales list the China profile first. */
  BootstrapInfo getBootstrapInfo(HttpExchange ex, String locale) {
    String base = NoteService.baseOf(ex);
    String host = base.substring("https://".length());
    BootstrapInfo info = new BootstrapInfo();
    if (locale != null && (locale.startsWith("zh_CN") || locale.equals("zh"))) {
      info.addToProfiles(profile("Evernote-China", host, base));
    }
    info.addToProfiles(profile("Evernote", host, base));
    return info;
  }

  private static BootstrapProfile profile(String name, String host, String base) {
    BootstrapSettings settings = new BootstrapSettings().setServiceHost(host).setMarketingUrl(base + "/about")
        .setSupportUrl(base + "/support").setEmailGateway("m." + host.replaceAll(":.*", ""))
        .setEnableGiftSubscriptions(false).setEnableSponsoredAccounts(false);
    return new BootstrapProfile().setName(name).setSettings(settings);
  }

  /**
   * The consumer key, consumer secret and device fields are ignored here, so any key pair signs
   * in; the real UserStore answers an unknown consumer key with INVALID_AUTH naming consumerKey.
   */
  AuthenticationResult authenticateLongSession(HttpExchange ex, String username, String password, String consumerKey,
      String consumerSecret, String deviceIdentifier, String deviceDescription) throws EDAMUserException {
    Store.Session session = service.store.authenticate(username, password);
    return result(ex, session).setSecondFactorRequired(session.pending)
        .setSecondFactorDeliveryHint(session.pending ? session.account.codeHint : null);
  }

  AuthenticationResult completeTwoFactorAuthentication(HttpExchange ex, String authenticationToken, String oneTimeCode,
      String deviceIdentifier, String deviceDescription) throws EDAMUserException {
    return result(ex, service.store.completeTwoFactor(authenticationToken, oneTimeCode));
  }

  private static AuthenticationResult result(HttpExchange ex, Store.Session session) {
    String base = NoteService.baseOf(ex);
    User user = Store.userOf(session.account);
    return new AuthenticationResult().setCurrentTime(System.currentTimeMillis()).setAuthenticationToken(session.token)
        .setExpiration(session.expiration).setUser(user)
        .setNoteStoreUrl(base + "/edam/note/" + user.getShardId() + "/")
        .setWebApiUrlPrefix(base + "/shard/" + user.getShardId());
  }

  User getUser(HttpExchange ex, String authenticationToken) throws EDAMUserException {
    return Store.userOf(service.store.check(authenticationToken));
  }
}
