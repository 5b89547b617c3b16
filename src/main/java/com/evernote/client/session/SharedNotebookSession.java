/*
 * Session on a notebook shared through a LinkedNotebook. It authenticates by sending the linked
 * notebook's share key, together with the parent session's valid token, to the note store. Its
 * note store URL, web prefix and expiry come from that result, and its remaining auth time never
 * exceeds the parent's.
 */
package com.evernote.client.session;

import a.b.b_2;

/**
 * Session for a shared notebook, authenticated with the auth token of a parent session.
 *
 */
public class SharedNotebookSession
    extends AbstractSession
{

  private static final b_2 logger = a.b.c.a(SharedNotebookSession.class);

  private EvernoteSession parentSession;
  private com.evernote.edam.type.LinkedNotebook userStore;

  public final EvernoteSession getParentSession() {
    return this.parentSession;
  }

  @Override
  public final void renewAuthToken() {
    try {
      refreshAuthentication();
    } catch (com.evernote.edam.error.EDAMNotFoundException e) {
      // A missing shared notebook is logged and not rethrown, so renewal leaves the previous auth
      // state in place.
      logger.c("Shared notebook no longer exists", e);
    }
  }

  @Override
  public final long getAuthTimeRemaining() {
    long r = this.parentSession.getAuthTimeRemaining();
    // Example: with the parent at 100 ms left and this session at 300 ms, the result is 100.
    return Math.min(r, super.getAuthTimeRemaining());
  }

  private void refreshAuthentication() throws com.evernote.edam.error.EDAMNotFoundException {
    try {
      // Authenticate through the note store with the parent session's token
      this.authResult = getNoteStore().getNoteStore().h(
          this.userStore.getShareKey(), this.parentSession.getValidAuthToken());
      this.noteStoreUrl = this.authResult.getNoteStoreUrl();
      this.webPrefixUrl = this.authResult.getWebApiUrlPrefix();

      // Shifts the server's expiration onto the local clock. An expiration of 5000, a server time
      // of 1000 and a local time of 900 give 4900, keeping the 4000 ms lifetime.
      this.setAuthExpirationTime(this.authResult.getExpiration()
          + System.currentTimeMillis()
          - this.authResult.getCurrentTime());

      updateUrls();

    } catch (Throwable e) {
      throw e;
    }
  }

  private void updateUrls() {
    this.noteStoreUrl = this.authResult.getNoteStoreUrl();
    this.webPrefixUrl = this.authResult.getWebApiUrlPrefix();
    logger.a("userInfoUpdated() noteStoreUrl=" + this.noteStoreUrl + " webPrefixUrl=" + this.webPrefixUrl);
  }
  
  protected SharedNotebookSession() {
    super(null, 0, null);
  }

}
