package com.evernote.client.session;

import a.b.b_2;

import com.evernote.a.b.h;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.a.d.l;
import com.evernote.client.conn.ClientFactory;
import com.evernote.client.util.ExpiryTimer;
import com.evernote.client.util.TimeUtils;

import lombok.SneakyThrows;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base class to handle interaction with the Evernote Cloud API.
 * This class manages key authentication information (authToken, noteStoreUrl, webPrefixUrl, etc.) as well as exposing
 * access to a note store for the session and certain URL construction helpers.
 */
public abstract class AbstractSession implements Serializable {

    private static final b_2 logger = a.b.c.a(AbstractSession.class);

    /**
     * Subtracted from every token lifetime so the timer reports expiry five minutes early, leaving
     * time to renew before the service refuses the token.
     */
    protected static final long expirationMargin = TimeUtils.minutesToMillis(5);
    /**
     * Shared by all sessions in the process. Zero makes the first session run the version check;
     * later sessions skip it until the interval has passed.
     */
    protected static long nextCheckTime = 0;

    protected String host;
    protected final l userStoreClient;
    protected int userId = 0;
    protected int protocolVersion = 0;
    protected String noteStoreUrl = null;
    protected String webPrefixUrl = null;
    protected long lastUpdateTime = 0;
    protected long lastSyncTime = 0;
    protected String authToken;
    protected long authExpirationTime;
    protected AuthenticationResult authResult;
    protected ExpiryTimer authExpirationTimer;

    protected ClientFactory clientFactory;


    /**
     * Instantiate an AbstractSession, checking the client version with the service when a check is due.
     */
    @SneakyThrows
    public AbstractSession(String host, int protocolVersion, ClientFactory clientFactory) {
        this.host = host;
        this.protocolVersion = protocolVersion;
        long now = System.currentTimeMillis();

        this.clientFactory = clientFactory;
        this.userStoreClient = this.clientFactory.createUserStoreClient(host, protocolVersion);
        // A false result from the user store throws UnsupportedVersionException, which
        // @SneakyThrows lets leave the constructor without a throws clause.
        if (nextCheckTime < now) {
            logger.a("Version: 1.23 next check in:" + (nextCheckTime - now) / 60 / 1000L + " minutes.");
            if (!this.userStoreClient.a(clientFactory.getClientVersion())) {
                throw new UnsupportedVersionException("1.23");
            } else {
                // Moved forward only after a passing check, so after a failed check the next
                // session checks again.
                nextCheckTime = now + TimeUtils.versionCheckInterval();
            }
        }
    }

    /**
     * Return the currently-authenticated userId
     *
     * @return User's User ID
     */
    public final int getUserId() {
        return userId;
    }

    /**
     * Returns currently valid authToken for use with the Evernote API.
     * If the current authToken has expired, this method may automatically refresh the authToken.
     *
     * @return String
     */
    public String getValidAuthToken() {
        // The timer already holds the margin, so renewal starts about five minutes before the real
        // expiry.
        if (getAuthTimeRemaining() <= 0) {
            this.renewAuthToken();
        }

        // Null while no authentication result is held.
        return authResult == null ? null : authResult.getAuthenticationToken();
    }

    /**
     * Returns the amount of time, in milliseconds, before the current authToken expires
     *
     * @return remaining time in milliseconds
     */
    public long getAuthTimeRemaining() {
        // Requires setAuthExpirationTime to have run, since the timer is created there.
        return authExpirationTimer.getRemaining();
    }

    /**
     * Set the authToken expiration time for the current authToken
     *
     * @param expirationTime authToken expiration epoch time, in milliseconds
     */
    final void setAuthExpirationTime(long expirationTime) {
        // Example: a token expiring 60 minutes from now sets the timer to 55 minutes. One expiring
        // within 5 minutes sets it to zero or less, so renewal is due at once.
        long duration = expirationTime - System.currentTimeMillis();
        logger.a("setAuthExpirationTime time=" + expirationTime + " duration=" + duration);

        if (authExpirationTimer == null) {
            authExpirationTimer = new ExpiryTimer(duration - expirationMargin);
        } else {
            authExpirationTimer.set(duration - expirationMargin);
        }

        // Stored without the margin; only the timer is shortened.
        this.authExpirationTime = expirationTime;
    }

    /**
     * Retrieve the authToken expiration time for the current authToken
     *
     * @return authToken expiration epoch time, in milliseconds
     */
    public final long getAuthExpirationTime() {
        return authExpirationTime;
    }

    /**
     * Retrieve the cloud service protocol version number used by this Session
     *
     * @return Cloud service protocol version
     */
    public final int getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Return a new instance of a SessionNoteStore object for the passed in Session.
     *
     * @return SessionNoteStore
     */
    public final SessionNoteStore getNoteStore() {
        // A new client on every call, built from the current noteStoreUrl, so a changed URL takes
        // effect on the next call.
        h noteStoreClient = clientFactory.createNoteStoreClient(noteStoreUrl);
        return new SessionNoteStore(this, noteStoreClient);

    }

    /**
     * Return the ClientFactory used to create this session
     *
     * @return ClientFactory Client factory
     */
    public final ClientFactory getClientFactory() {
        return clientFactory;
    }

    /**
     * Abstract method for current authToken retrieval or renewal.
     * Implementing classes must implement this method in a way that guarantees a valid authToken at the time of return.
     * For example, {@link EvernoteSession} returns the current authToken without considering any notion of expiration
     * time, thus makes a no-op call to this method.
     */
    public abstract void renewAuthToken();

    /**
     * Construct a URL to download a resource referenced by a given GUID for the passed in Session.
     *
     * @param guid resource GUID
     * @return URL to retrieve resource
     */
    public final String getResourceUrl(String guid) {
        // Plain concatenation; the guid is appended as given.
        return webPrefixUrl + "/res/" + guid;
    }

    /**
     * Construct a URL to reference a note by GUID for the passed in Session.
     *
     * @param guid note GUID
     * @param render value of the render query parameter, or null for none
     * @return String URL to note
     */
    public final String getNoteUrl(String guid, String render) {
        return this.buildNoteUrl(guid, null, render);
    }

    /**
     * Only render is URL-encoded, so render "a b" gives "/note/<guid>?render=a+b"; the guid is
     * appended as given.
     */
    private String buildNoteUrl(String guid, String shardId, String render) {
        StringBuffer url = new StringBuffer(webPrefixUrl);
        url.append("/note/");
        url.append(guid);
        if (render != null) {
            try {
                url.append("?");
                // UTF-8 is always available on the JVM. If encoding did fail, the URL would end
                // with the bare "?".
                url.append("render=" + URLEncoder.encode(render, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Do nothing
            }

        }

        return url.toString();
    }

    /**
     * Return Note Store URL for the passed in Session.
     *
     * @return String Note Store URL
     */
    public final String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    /**
     * Return Web Prefix URL for the passed in Session.
     *
     * @return String Web Prefix URL
     */
    public final String getWebPrefixUrl() {
        return webPrefixUrl;
    }
}
