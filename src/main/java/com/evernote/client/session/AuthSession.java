/*
 * Wraps the EvernoteSession of a sign-in together with the request, the login info and the
 * SessionManager needed to finish it.
 */
package com.evernote.client.session;

/**
 * A sign-in of one user at one host. It is in two-factor while the service, having taken the
 * password, waits for the one-time code; verifyCode ends that and makes the session usable.
 */
public final class AuthSession {
  private final SessionManager manager;
  private final AuthRequest request;
  private final LoginInfo info;
  private final EvernoteSession session;

  AuthSession(SessionManager manager, AuthRequest request, LoginInfo info, EvernoteSession session) {
    this.manager = manager;
    this.request = request;
    this.info = info;
    this.session = session;
  }

  /**
   * When the session is null, these getters report no two-factor step, a null token and an
   * expiration of 0.
   */
  public boolean isTwoFactorInProgress() {
    return session != null && session.isTwoFactorInProgress();
  }

  public String getAuthToken() {
    return session == null ? null : session.getValidAuthToken();
  }

  public long getExpiration() {
    return session == null ? 0 : session.getAuthExpirationTime();
  }

  /** Sends the code; the service's refusal (EDAMUserException) or a transport failure leaves unchanged. */
  public EvernoteSession verifyCode(String code) {
    // Needs a non-null session. The code goes to the session first, and the manager hears of it
    // only after that call returns, so an exception from completeTwoFactor never reaches
    // finishTwoFactor.
    session.completeTwoFactor(info, code);
    manager.finishTwoFactor(request, info, session);
    return session;
  }
}
