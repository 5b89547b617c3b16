/*
 * Holds an authenticated session with the service. One constructor takes a stored token from
 * LoginInfo, and the other signs in with a password; both record expiry and store URLs and load
 * the user. Cached user info counts as stale after an hour, and getUserInfo then hands the refresh
 * to a BackgroundRefresher thread. refreshLock and the refreshing flag, shared with that thread,
 * allow only one such thread at a time. Each user update sets userId and, when a listener is set,
 * passes it the user and both URLs.
 */
package com.evernote.client.session;

import a.b.b_2;

import com.evernote.edam.type.User;
import com.evernote.client.conn.ClientFactory;
import com.evernote.client.util.ExpiryTimer;

import java.util.Hashtable;

public class EvernoteSession extends AbstractSession {

    private static final b_2 logger = a.b.c.a(EvernoteSession.class);

    /**
     * Guards the refreshing flag and the user fetch; BackgroundRefresher locks it too.
     */
    final Object refreshLock = new Object();
    /**
     * True from when getUserInfo starts a background thread until that thread ends; read and
     * written only under refreshLock.
     */
    boolean refreshing = false;
    private ExpiryTimer userRefreshTimer;
    private Runnable backgroundRefresher;
    private UserInfoListener listener;
    private User user;
    private Hashtable cache;


    public EvernoteSession(LoginInfo accessToken, ClientFactory clientFactory) throws UnsupportedVersionException {
        super(accessToken.getServiceHost(), accessToken.getServicePort(), clientFactory);
        // 3600000 ms is one hour: once it runs out, getUserInfo starts a refresh.
        this.userRefreshTimer = new ExpiryTimer(3600000L);
        this.cache = new Hashtable();

        this.backgroundRefresher = new BackgroundRefresher(this);

        logger.a("EvernoteSession::accInfo::from authToken");

        this.authToken = accessToken.getNoteStoreUrl();
        this.setAuthExpirationTime(accessToken.getExpirationTime());

        this.noteStoreUrl = accessToken.getWebPrefixUrl();
        this.webPrefixUrl = accessToken.getWebApiUrl();

        // Loads the user right away, which also sets userId; no listener can be set yet at this
        // point.
        this.refreshUserInfo();
    }

    public EvernoteSession(LoginInfo accInfo, String password, String shardId, ClientFactory clientFactory) throws UnsupportedVersionException {
        super(accInfo.getServiceHost(), accInfo.getServicePort(), clientFactory);
        this.userRefreshTimer = new ExpiryTimer(3600000L);
        this.cache = new Hashtable();

        this.backgroundRefresher = new BackgroundRefresher(this);

        // Password sign-in; the result carries the token, user, store URLs and the server's expiry
        // and current time.
        this.authResult = this.userStoreClient.a(accInfo.getUsername(), accInfo.getAuthToken(), password, shardId, clientFactory.getConsumerKey(), clientFactory.getConsumerSecret());
        logger.a("AuthenticationResult=" + this.authResult.getExpiration());
        // Moves the server's expiry onto the local clock: expiration 10,000, server time 4,000 and
        // local now 100,000 give 106,000, which is 6,000 ms from now.
        this.setAuthExpirationTime(this.authResult.getExpiration() + System.currentTimeMillis() - this.authResult.getCurrentTime());
        this.user = this.authResult.getUser();
        this.authToken = this.authResult.getAuthenticationToken();
        this.noteStoreUrl = this.authResult.getNoteStoreUrl();
        this.webPrefixUrl = this.authResult.getWebApiUrlPrefix();

        // Copies the sign-in results back into the caller's LoginInfo.
        accInfo.setUserId(user.getId());
        accInfo.setAuthToken(this.authToken);
        accInfo.setExpirationTime(this.authExpirationTime);
        accInfo.setWebPrefixUrl(this.noteStoreUrl);
        accInfo.setWebApiUrl(this.webPrefixUrl);

        this.notifyUserInfoListener();
    }


    /** True while the service waits for this sign-in's second factor (its token is not usable yet). */
    public final boolean isTwoFactorInProgress() {
        return this.authResult != null && this.authResult.isSecondFactorRequired();
    }

    /** Where the service sent the one-time code (e.g. the phone number's last digits). */
    public final String getTwoFactorHint() {
        return this.authResult == null ? null : this.authResult.getSecondFactorDeliveryHint();
    }

    /** Trades the one-time code for the full token, as the password sign-in above does. */
    final void completeTwoFactor(LoginInfo accInfo, String code) {
        // Sends the current token with the code; the new result's expiry is then moved onto the
        // local clock as in the sign-in constructor.
        this.authResult = this.userStoreClient.a(this.authToken, code, clientFactory.getConsumerKey(), clientFactory.getConsumerSecret());
        this.setAuthExpirationTime(this.authResult.getExpiration() + System.currentTimeMillis() - this.authResult.getCurrentTime());
        this.user = this.authResult.getUser();
        this.authToken = this.authResult.getAuthenticationToken();
        this.noteStoreUrl = this.authResult.getNoteStoreUrl();
        this.webPrefixUrl = this.authResult.getWebApiUrlPrefix();
        accInfo.setAuthToken(this.authToken);
        accInfo.setExpirationTime(this.authExpirationTime);
    }

    /**
     * Sets a listener to be called whenever the user info changes.
     */
    public final void setUserInfoListener(UserInfoListener userInfoListener) {
        logger.a("setUserInfoListener=" + userInfoListener);
        this.listener = userInfoListener;

        try {
            // Calls the new listener at once with the current user and URLs; an exception it
            // throws is logged, not passed to the caller.
            this.notifyUserInfoListener();
        } catch (Exception e) {
            logger.c("Exception while calling userInfoUpdated", e);
        }

    }

    /**
     * Returns the user's info, starting a background refresh with the
     * Evernote service if the cached info is due for one.
     */
    public final User getUserInfo() {
        synchronized (this.refreshLock) {
            // A thread starts only when the hour has run out and none is running; the flag is set
            // under the same lock, so two callers cannot both start one.
            if (this.userRefreshTimer.getRemaining() <= 0L) {
                if (!this.refreshing) {
                    (new Thread(this.backgroundRefresher)).start();
                    this.refreshing = true;
                }
            }
        }

        // Returns without waiting, so the user may be stale until the background refresh finishes.
        return this.user;
    }

    /**
     * Return currently valid authToken for use with the Evernote API
     *
     * @return current authToken
     */
    @Override
    public final String getValidAuthToken() {
        return this.authToken;
    }

    /**
     * No-op, because getValidAuthToken here returns the stored token without checking expiry.
     */
    @Override
    public final void renewAuthToken() {

    }

    /**
     * Get user info from Evernote and restart the refresh timer.
     */
    public final synchronized User refreshUserInfo() {
        // The lock is held across the remote call, so getUserInfo callers block until it ends; a
        // failed call leaves the user and timer unchanged.
        synchronized (refreshLock) {
            this.user = this.userStoreClient.c(this.getValidAuthToken());
            this.userRefreshTimer.reset();
            this.notifyUserInfoListener();
        }

        return this.user;
    }

    private void notifyUserInfoListener() {
        // Runs on every user update, so getUserId matches the cached user.
        this.userId = this.user.getId();
        logger.a("userInfoUpdated() noteStoreUrl=" + this.noteStoreUrl + " webPrefixUrl=" + this.webPrefixUrl);

        if (this.listener != null) {
            logger.a("userInfoUpdated() notify listener");
            this.listener.userInfoUpdated(this, this.user, this.noteStoreUrl, this.webPrefixUrl);
        }

    }
}
