/*
 * Keeps one process-wide registry that turns a LoginInfo into an authenticated EvernoteSession and
 * caches it keyed by that LoginInfo. initialize2 must run before getInstance. getSession then
 * reuses a cached session while its auth time lasts, rebuilds one from a stored note store URL, or
 * signs in with the consumer key and secret. A sign-in that stops for a second factor waits in
 * authSessions until finishTwoFactor caches it. Each cached session gets the shared
 * UserInfoNotifier, which relays updates to the listeners registered here.
 */
package com.evernote.client.session;

import android.text.TextUtils;

import com.evernote.client.conn.ClientFactory;
import a.b.b_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.thrift.TException;

public class SessionManager {

  private static b_2 logger;
  private static volatile SessionManager instance;
  private Object lock = new Object();

  /**
   * Package-visible so UserInfoNotifier can read the listeners and the session cache. sessions
   * maps LoginInfo to EvernoteSession, and authSessions maps AuthRequest to AuthSession.
   */
  HashSet listeners = new HashSet();
  Map sessions = new HashMap();
  Map authSessions = new HashMap();
  private ClientFactory factory;
  private String consumerKey;
  private String consumerSecret;
  /**
   * One notifier is shared by every cached session; holding this manager lets it match an update
   * back to its LoginInfo.
   */
  private UserInfoListener listener = new UserInfoNotifier(this);

  static {
    logger = a.b.c.a(SessionManager.class);
    instance = null;
  }

  /**
   * Each call replaces the singleton with a new instance whose maps start empty, so sessions
   * cached by the previous instance are no longer reachable through getInstance.
   */
  public static synchronized void initialize2(ClientFactory factory, String consumerKey, String consumerSecret) {
    if (factory == null || consumerKey == null ||
        consumerKey.length() <= 0 || consumerSecret == null ||
        consumerSecret.length() <= 0) {
      throw new IllegalArgumentException("Require factory & consumer key/secret");
    }

    instance = new SessionManager(factory, consumerKey, consumerSecret);
  }

  public static synchronized SessionManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException("initialize() was not called");
    } else {
      return instance;
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

  public final EvernoteSession getSession(LoginInfo info) throws TException, UnsupportedVersionException {
    try {
      if (info == null) {
        throw new IllegalArgumentException("LoginInfo required");
      }

      String username = info.getUsername();
      String host = info.getServiceHost();
      if (username == null || username.length() <= 0 || host == null ||
          host.length() <= 0) {
        throw new IllegalArgumentException(
            "Require username, host, and password or authToken");
      }

      String token = info.getAuthToken();
      String noteStoreUrl = info.getNoteStoreUrl();
      // Lookup, expiry check and cache update run as one step under lock, so concurrent callers
      // with equal LoginInfo see a consistent cache.
      synchronized (lock) {
        boolean tokenOk = token != null && token.length() > 0;
        boolean storeUrlOk = noteStoreUrl != null && noteStoreUrl.length() > 0;
        if (tokenOk || storeUrlOk) {
          EvernoteSession session = (EvernoteSession) sessions.get(info);

          // Recreate the session if authorization has expired.
          if (session != null) {
            // A value of 0 or less means the cached session's authorization has run out.
            long authTimeRemaining = session.getAuthTimeRemaining();

            if (authTimeRemaining <= 0L) {
              // Clearing the URL makes the URL shortcut below fail, so the full sign-in with
              // consumer credentials runs instead.
              info.setNoteStoreUrl(null);
              sessions.remove(info);
            } else {
              // Recreate the session if an auth token is set and no note store URL is stored
              if (TextUtils.isEmpty(info.getAuthToken()) || !TextUtils.isEmpty(info.getNoteStoreUrl())) {
                return session;
              }
              sessions.remove(info);
            }
          }

          try {
            // If we have a non-expired notestore URL, don't have to re-validate with the server.
            if (info.getNoteStoreUrl() != null
                && info.getNoteStoreUrl().length() > 0
                && info.getExpirationTime() > System.currentTimeMillis()) {
              session = new EvernoteSession(info, this.factory);
              info.updateFrom(session);
            } else {
              // Full sign-in with the consumer key and secret, reached when the URL is missing or
              // its expiration time has passed.
              session = new EvernoteSession(info, this.consumerKey, this.consumerSecret, this.factory);
              // A two-factor sign-in is parked under an AuthRequest built from only username and
              // host. The session is returned without being cached or given the listener;
              // finishTwoFactor does both later.
              if (session.isTwoFactorInProgress()) {
                AuthRequest request = new AuthRequest(false, username, null, host, null, null, null);
                authSessions.put(request, new AuthSession(this, request, info, session));
                return session;
              }
              // Only update the LoginInfo object if we got a valid auth token
              if (session.getValidAuthToken() != null && session.getValidAuthToken().length() > 0) {
                info.updateFrom(session);
              }
            }

            // Cached even when no valid token came back, in which case info is left as it was.
            sessions.put(info, session);
            session.setUserInfoListener(listener);
            return session;

          } catch (UnsupportedVersionException ex) {
            // Logs the error and rethrows it, so the caller still sees the version failure.
            logger.error("Client version(%s) is not supported by the server: ", "1.23");
            throw ex;
          }

        } else {
          // With neither a token nor a note store URL, the cached entry is dropped and the caller
          // gets EDAMUserException AUTH_EXPIRED naming the authenticationToken parameter.
          sessions.remove(info);
          com.evernote.edam.error.EDAMUserException serviceErrorException = new com.evernote.edam.error.EDAMUserException(com.evernote.edam.error.EDAMErrorCode.AUTH_EXPIRED);
          serviceErrorException.setParameter("authenticationToken");
          throw serviceErrorException;
        }
      }
    } catch (Throwable t) {
      // Every failure, including the IllegalArgumentException above and checked Thrift errors,
      // leaves unwrapped as itself.
      throw sneakyThrow(t);
    }
  }

  /** The sign-in of this user and host that waits for its second factor, else one that does not. */
  public final AuthSession createSession(AuthRequest request) {
    synchronized (lock) {
      AuthSession pending = (AuthSession) authSessions.get(request);
      // A newly built AuthSession is not stored in authSessions.
      return pending != null ? pending : new AuthSession(this, request, null, null);
    }
  }

  final void finishTwoFactor(AuthRequest request, LoginInfo info, EvernoteSession session) {
    synchronized (lock) {
      // Repeats the final steps of getSession once the second factor is done. Removing the pending
      // entry first means createSession no longer returns it.
      authSessions.remove(request);
      info.updateFrom(session);
      sessions.put(info, session);
      session.setUserInfoListener(listener);
    }
  }

  public final void addUserInfoListener(AccountUserInfoListener userInfoListener) {
    logger.debug("addUserInfoListener" + userInfoListener);
    // Runs outside lock; the HashSet keeps one entry per equal listener.
    listeners.add(userInfoListener);
  }

  public final ClientFactory getFactory() {
    return this.factory;
  }

  private SessionManager(ClientFactory factory, String consumerKey, String consumerSecret) {
    this.factory = factory;
    this.consumerKey = consumerKey;
    this.consumerSecret = consumerSecret;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // The unchecked cast lets the original throwable leave as itself. The RuntimeException return
    // type is never produced; it exists so callers can write throw sneakyThrow(t).
    throw (T) t;
  }
}
