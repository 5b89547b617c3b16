package com.evernote.client.dao2;

import android.util.Log;
import android.util.Pair;

import com.evernote.client.session.LoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is a utility class with setters/getters for managing information about an account,
 * kept separate from the {@link LoginInfo} class.
 */
public final class AccountInfo
{

	/**
	 * Every log line from this class is written under this tag, whatever the tag text says.
	 */
	private static String TAG = "LoginInfo";
	
	private LoginInfo loginInfo = null;
	private long accountId = 0L;
	private boolean persisted = false;

	private String bootstrapProfileName = null;
	
	private String noteStoreUrl = null;
	private String webPrefixUrl = null;
	private String supportUrl = null;
	private String marketingUrl = null;
	private String emailGateway = null;
	
	/**
	 * The sharing and linking flags start as true. A key missing from the stored properties leaves
	 * the feature on after load().
	 */
	private boolean facebookEnabled = true;
	private boolean twitterEnabled = true;
	private boolean noteSharingEnabled = true;
	private boolean notebookSharingEnabled = true;
	private boolean giftSubscriptionsEnabled = true;
	private boolean sponsoredAccountsEnabled = true;
	
	private String bootstrapServerUrl = null;
	private int    bootstrapServerPort = 0;
	private int		bootstrapAppVersion = 0;
	
	/**
	 * This default holds until load() reads "UserPrivilegeLevel" or setPrivilegeLevel() replaces
	 * it.
	 */
	private int privilegeLevel = com.evernote.edam.type.PrivilegeLevel.NORMAL.getValue();
	private long premiumStartMs = 0L;
	private long currentUploadBytes = 0L;
	private long uploadLimitBytes = 0L;
	private long uploadLimitEndMs = 0L;
	private long premiumExpiresMs = 0L;
	
	private String userEmailAddress = null;
	private String acctEmailAddress = null;
	
	/**
	 * Holds stored keys that load() does not map to a field. Keys and values are always Strings,
	 * since putProperty() is the only writer. toPropertyList() writes them back so unknown keys
	 * survive the next save.
	 */
	private HashMap extraProperties = new HashMap();

	private static final java.util.List settingsListeners = new java.util.concurrent.CopyOnWriteArrayList();

	public static void addSettingsListener(com.evernote.client.session.account.AccountSettingsListener listener) {
		settingsListeners.add(listener);
	}

	public static void removeSettingsListener(com.evernote.client.session.account.AccountSettingsListener listener) {
		settingsListeners.remove(listener);
	}

	/** Whether this is the signed-in account. */
	public final boolean isActive() {
		return this == AccountManager2.getInstance().getActiveAccount();
	}

	/** The one-click set-password address the service stored for the account, or null. */
	public final String getSetPasswordUrl() {
		return (String) extraProperties.get("ONE_CLICK_SET_PASSWORD_URL");
	}
	
	/**
	 * Construct an instance for managing account-specific information.
	 * 
	 * @param loginInfo the login information for this account instance
	 * @param accountId the accountId of this account
	 */
	protected AccountInfo(LoginInfo loginInfo, long accountId)
	{
		// persisted stays false until setPersisted() marks the instance as loaded from the DB.
		this.loginInfo = loginInfo;
		this.accountId = accountId;
	}
	
	/**
	 * Get the {@link LoginInfo} for this account.
	 * 
	 * @return The account's LoginInfo
	 */
	public final LoginInfo getLoginInfo() 
	{
		return loginInfo;
	}

	/**
	 * Check whether the account instance was loaded from the DB.
	 * @return true if the account has been persisted to the DB, otherwise false
	 */
	public final boolean isPersisted()
	{
		return persisted;
	}

	/**
	 * Mark whether the account instance was loaded from the DB.
	 * 
	 * @param persisted true = persisted, false = not persisted
	 */
	protected final void setPersisted(boolean persisted)
	{
		this.persisted = persisted;
	}
	
	/**
	 * Obtain the accountId for this account instance.
	 * @return the accountId
	 */
	public final long getAccountId()
	{
		return accountId;
	}
	
	/**
	 * @return A name which identifies the profile to use when bootstrapping to the Evernote service,
	 * or null if no profile is specified.
	 */
	public final String getBootstrapProfileName() {
		return bootstrapProfileName;
	}
	
	/**
	 * Set the bootstrap profile name.
	 */
	final void setBootstrapProfileName(String profile)
	{
		this.bootstrapProfileName = profile;
	}
	
	public final void setBootstrapAppVersion(int version)
	{
		this.bootstrapAppVersion = version;
	}
	
	public final int getBootstrapAppVersion() {
		return bootstrapAppVersion;
	}

	/**
	 * Set the URL of the NoteStore for this account.
	 */
	public final void setNoteStoreUrl(String noteStoreUrl)
	{
		this.noteStoreUrl = noteStoreUrl;
	}
	
	public final String getNoteStoreUrl()
	{
		return noteStoreUrl;
	}

	/**
	 * Set the prefix for URLs into the Evernote app server for this account.
	 */
	public final void setWebPrefixUrl(String shardId)
	{
		this.webPrefixUrl = shardId;
	}
	
	/**
	 * @return The prefix for URLs into the Evernote app server, or null if not set.
	 */
	public final String getWebPrefixUrl()
	{
		return webPrefixUrl;
	}
	
	/**
	 * Set the URL for support for this account.
	 */
	public final void setSupportUrl(String supportUrl)
	{
		this.supportUrl = supportUrl;
	}
	
	/**
	 * @return the user's URL to access support pages.
	 */
	public final String getSupportUrl()
	{
		return supportUrl;
	}
	
	/**
	 * Set the URL for marketing-related items.
	 */
	public final void setMarketingUrl(String marketingUrl)
	{
		this.marketingUrl = marketingUrl;
	}
	
	/**
	 * Get the Marketing URL (may be null).
	 * 
	 * @return the marketing URL
	 */
	public final String getMarketingUrl()
	{
		return this.marketingUrl;
	}
	
	/**
	 * @return the user's URL to email notes to Evernote.
	 */
	public final String getEmailGateway()
	{
		return emailGateway;
	}
	
	/**
	 * Set the user's URL to email notes to Evernote.
	 */
	public final void setEmailGateway(String emailGateway)
	{
		this.emailGateway = emailGateway;
	}

	/**
	 * Is Facebook linking enabled?
	 * 
	 * @return true if enabled, otherwise false
	 */
	public final boolean isFacebookEnabled() 
	{
		return facebookEnabled;
	}
	
	/**
	 * Set the flag indicating whether FB is enabled.
	 */
	public final void setFacebookEnabled(boolean state)
	{
		this.facebookEnabled = state;
	}
	
	public final void setTwitterEnabled(boolean twitterEnabled)
	{
		this.twitterEnabled = twitterEnabled;
	}

	public final boolean isNoteSharingEnabled()
	{
		return noteSharingEnabled;
	}

	public final void setNoteSharingEnabled(boolean noteSharingEnabled)
	{
		this.noteSharingEnabled = noteSharingEnabled;
	}

	public final void setNotebookSharingEnabled(boolean notebookSharingEnabled)
	{
		this.notebookSharingEnabled = notebookSharingEnabled;
	}
	
	public final void setGiftSubscriptionsEnabled(boolean giftSubscriptionsEnabled) {
		this.giftSubscriptionsEnabled = giftSubscriptionsEnabled;
	}
	
	public final void setSponsoredAccountsEnabled(boolean sponsoredAccountsEnabled) {
		this.sponsoredAccountsEnabled = sponsoredAccountsEnabled;
	}


	/**
	 * Set the URL and port for the bootstrap server.
	 * @param serverUrl the bootstrap server URL
	 * @param serverPort the bootstrap server port
	 */
	public final void setBootstrapServer(String serverUrl, int serverPort)
	{
		this.bootstrapServerUrl = serverUrl;
		this.bootstrapServerPort = serverPort;
	}
	
	public final String getBootstrapServerUrl() {
		return bootstrapServerUrl;
	}
	
	public final int getBootstrapServerPort() {
		return bootstrapServerPort;
	}
	
	/**
	 * Set the privilege level.
	 * 
	 * @param level the new privilege level
	 */
	public final void setPrivilegeLevel(int level)
	{
		privilegeLevel = level;
	}
	
	public final int getPrivilegeLevel() {
	    return privilegeLevel;
	}
	
	/**
	 * Set the premium start date, in ms.
	 * 
	 * @param startMs the date/time in ms
	 */
	public final void setPremiumStartMs(long startMs)
	{
		this.premiumStartMs = startMs;
	}
	
	/**
	 * @return the date/time that the current "Premium" level started, i.e. the
	 * start date of a subscription period.
	 */
	public final long getPremiumStartMs() {
		return premiumStartMs;
	}
	
	/**
	 * Set the account email address.
	 * 
	 * @param email the email address
	 */
	public final void setUserEmailAddress(String email)
	{
		this.userEmailAddress = email;
	}
	
	/**
	 * @return the user's email address tied to this account
	 */
	public final String getUserEmailAddress() {
		return this.userEmailAddress;
	}
	
	/**
	 * Set the account's email address.
	 * @param email the email address
	 */
	public final void setAcctEmailAddress(String email)
	{
		this.acctEmailAddress = email;
	}

	/**
	 * Set the amount of bytes uploaded for the current per-month period.
	 * 
	 * @param bytes the number of bytes uploaded
	 */
	public final void setCurrentUploadBytes(long bytes)
	{
		this.currentUploadBytes = bytes;
	}
	
	/**
	 * @return the amount of content uploaded in the current per-month period
	 */
	public final long getCurrentUploadBytes() {
		return this.currentUploadBytes;
	}
	
	/**
	 * Set the limit on content upload for the current per-month period.
	 * 
	 * @param bytes the upload limit
	 */
	public final void setUploadLimitBytes(long bytes)
	{
		this.uploadLimitBytes = bytes;
	}
	
	/**
	 * @return the maximum number of bytes the user is allowed to upload in the current month
	 */
	public final long getUploadLimitBytes() {
		return this.uploadLimitBytes;
	}
	
	/**
	 * Set the date that the current per-month upload limit ended.
	 * 
	 * @param date_ms the date in ms
	 */
	public final void setUploadLimitEndMs(long date_ms)
	{
		this.uploadLimitEndMs = date_ms;
	}
	
	/**
	 * Get the date the per-month upload limit ended, in ms.
	 * 
	 * @return the "limit" end date in ms
	 */
	public final long getUploadLimitEndMs() {
		return uploadLimitEndMs;
	}
	
	/** 
	 * Set the Premium service expiration date, in ms.
	 * 
	 * @param expires_ms date/time in ms
	 */
	public final void setPremiumExpiresMs(long expires_ms)
	{
		this.premiumExpiresMs = expires_ms;
	}
	
	/**
	 * Save the account information to the database
	 * 
	 * @return true if successful, otherwise false
	 */
	public final synchronized boolean persist()
	{
		// Returns true only when the LoginInfo row and the account properties were both saved. Any
		// exception also yields false.
		boolean result = false;
		
		logDebug("persistProperties");
		AccountManager2 accountManager = AccountManager2.getInstance();
		try
		{
			// first, make sure to persist the LoginInfo
			if (accountManager.updateLoginInfo(loginInfo) == 1) {
				// Reached only when updateLoginInfo() reports exactly one row. Zero or several
				// rows skip saving the properties.
				result = accountManager.saveAccountInfo(this);
			}
			else {
				logWarning("persistProperties() - error persisting loginInfo");
			}
		}
		catch (Exception ex)
		{
			logError("persistProperties() - error persisting properties", ex);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Load derived account information from the database.
	 * 
	 * @return true if the information was successfully loaded, otherwise false
	 */
	public final synchronized boolean load()
	{
		boolean result = false;
		
		try
		{
			// Extras are cleared so keys from an earlier load cannot linger. Named fields are not
			// reset, so a key absent from the DB keeps its current value.
			extraProperties.clear();
			List properties = AccountManager2.getInstance().loadProperties(accountId);
			// A null list leaves the result false. An empty list still counts as a successful
			// load.
			if (properties != null)
			{
				for (Iterator iter = properties.iterator(); iter.hasNext();)
				{
					Pair pair = (Pair) iter.next();
					// Each property is parsed on its own. A bad value, such as "abc" for
					// "BootstrapServerPort", is logged and skipped, and the rest still load.
					try
					{
						if ("BootstrapProfileName".equals(pair.first)) {
							bootstrapProfileName = (String) pair.second;
						}
						else if ("BootstrapAppVersion".equals(pair.first)) {
							// A null or non-numeric string throws NumberFormatException here,
							// which the per-property catch handles.
							bootstrapAppVersion = Integer.valueOf((String) pair.second).intValue();
						}
						else if ("NoteStoreUrl".equals(pair.first)) {
							noteStoreUrl = (String) pair.second;
						}
						else if ("WebPrefixUrl".equals(pair.first)) {
							webPrefixUrl = (String) pair.second;
						}
						else if ("SupportUrl".equals(pair.first)) {
							supportUrl = (String) pair.second;
						}
						else if ("MarketingUrl".equals(pair.first)) {
							marketingUrl = (String) pair.second;
						}
						else if ("EmailGateway".equals(pair.first)) {
							emailGateway = (String) pair.second;
						}
						else if ("FacebookEnabled".equals(pair.first)) {
							// Boolean.valueOf() gives true only for "true" in any case. A null or
							// any other text reads as false.
							facebookEnabled = Boolean.valueOf((String) pair.second).booleanValue();
						}
						else if ("TwitterEnabled".equals(pair.first)) {
							twitterEnabled = Boolean.valueOf((String) pair.second).booleanValue();
						}
						else if ("NoteSharingEnabled".equals(pair.first)) {
							noteSharingEnabled = Boolean.valueOf((String) pair.second).booleanValue();
						}
						else if ("NotebookSharingEnabled".equals(pair.first)) {
							notebookSharingEnabled = Boolean.valueOf((String) pair.second).booleanValue();
						}
						else if ("GiftSubscriptionsEnabled".equals(pair.first)) {
							giftSubscriptionsEnabled = Boolean.valueOf((String) pair.second).booleanValue();
						}
						else if ("SponsoredAccountsEnabled".equals(pair.first)) {
							sponsoredAccountsEnabled = Boolean.valueOf((String) pair.second).booleanValue();
						}
						else if ("BootstrapServerUrl".equals(pair.first)) {
							bootstrapServerUrl = (String) pair.second;
						}
						else if ("BootstrapServerPort".equals(pair.first)) {
							bootstrapServerPort = Integer.valueOf((String) pair.second).intValue();
						}
						else if ("UserPrivilegeLevel".equals(pair.first)) {
							privilegeLevel = Integer.valueOf((String) pair.second).intValue();
						}
						else if ("PremiumStartMS".equals(pair.first)) {
							premiumStartMs = Long.valueOf((String) pair.second).longValue();
						}
						else if ("UserEmailAddress".equals(pair.first)) {
							userEmailAddress = (String) pair.second;
						}
						else if ("AcctEmailAddress".equals(pair.first)) {
							acctEmailAddress = (String) pair.second;
						}
						else if ("CurrentUploadBytes".equals(pair.first)) {
							currentUploadBytes = Long.valueOf((String) pair.second).longValue();
						}
						else if ("UploadLimitBytes".equals(pair.first)) {
							uploadLimitBytes = Long.valueOf((String) pair.second).longValue();
						}
						else if ("UploadLimitEndMS".equals(pair.first)) {
							uploadLimitEndMs = Long.valueOf((String) pair.second).longValue();
						}
						else if ("PremiumExpiresMS".equals(pair.first)) {
							premiumExpiresMs = Long.valueOf((String) pair.second).longValue();
						}
						else {
							// Unrecognised keys are kept as extras rather than dropped.
							putProperty((String) pair.first, (String) pair.second);
						}
					}
					catch (Exception ex) {
						logError("Error parsing property " + (String) pair.first, ex);
					}
				}
				// Set even when some properties failed to parse.
				result = true;
			}
		}
		catch (Exception ex)
		{
			logError("loadProperties failed", ex);
		}
		
		return result;
	}
	
	private void putProperty(String key, String value) {
		extraProperties.put(key, value);
	}
	
	private static void addPair(List pairs, String key, String value) {
		pairs.add(new Pair(key, value));
	}
	
	/**
	 * Key names must match those in load() exactly, or the value is lost on the next load. Numbers
	 * and flags are stored as text: port 443 becomes "443". Null fields give pairs with a null
	 * value.
	 */
	public final List toPropertyList()
	{
		ArrayList properties = new ArrayList();
		addPair(properties,"BootstrapProfileName", bootstrapProfileName);
		addPair(properties,"BootstrapAppVersion", Integer.toString(bootstrapAppVersion));
		addPair(properties,"NoteStoreUrl", noteStoreUrl);
		addPair(properties,"WebPrefixUrl", webPrefixUrl);
		addPair(properties,"SupportUrl", supportUrl);
		addPair(properties,"MarketingUrl", marketingUrl);
		addPair(properties,"EmailGateway", emailGateway);
		addPair(properties,"FacebookEnabled", Boolean.toString(facebookEnabled));
		addPair(properties,"TwitterEnabled", Boolean.toString(twitterEnabled));
		addPair(properties, "NoteSharingEnabled", Boolean.toString(noteSharingEnabled));
		addPair(properties, "NotebookSharingEnabled", Boolean.toString(notebookSharingEnabled));
		addPair(properties,"GiftSubscriptionsEnabled", Boolean.toString(giftSubscriptionsEnabled));
		addPair(properties, "SponsoredAccountsEnabled", Boolean.toString(sponsoredAccountsEnabled));
		addPair(properties,"UserPrivilegeLevel", Integer.toString(privilegeLevel));
		addPair(properties,"PremiumStartMS", Long.toString(premiumStartMs));
		addPair(properties, "UserEmailAddress", userEmailAddress);
		addPair(properties, "AcctEmailAddress", acctEmailAddress);
		addPair(properties, "CurrentUploadBytes", Long.toString(currentUploadBytes));
		addPair(properties, "UploadLimitBytes", Long.toString(uploadLimitBytes));
		addPair(properties, "UploadLimitEndMS", Long.toString(uploadLimitEndMs));
		addPair(properties, "PremiumExpiresMS", Long.toString(premiumExpiresMs));
		addPair(properties, "BootstrapServerUrl", bootstrapServerUrl);
		addPair(properties, "BootstrapServerPort", Integer.toString(bootstrapServerPort));
		
		// now add in any "extra" properties
		Set keys = extraProperties.keySet();
		if (keys != null)
		{
			for (Iterator iter = keys.iterator(); iter.hasNext(); ) 
			{
				String key = (String) iter.next();
				// Extras come after the named keys, in HashMap order. They never repeat a named
				// key, because load() routes named keys to fields.
				addPair(properties, key, (String) extraProperties.get(key));
			}
		}
		
		return properties;
	}
	
	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int as high ^ low: 0x1_0000_0002 gives 1 ^ 2 = 3. It uses
		// the same two fields that equals() compares.
		result = prime * result + (int) (accountId ^ (accountId >>> 32));
		result = prime * result + ((loginInfo == null) ? 0 : loginInfo.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class is final, so this matches only other AccountInfo instances.
		if (getClass() != obj.getClass())
			return false;
		final AccountInfo other = (AccountInfo) obj;
		if (accountId != other.accountId)
			return false;
		if (loginInfo == null) {
			if (other.loginInfo != null)
				return false;
		}
		else if (!loginInfo.equals(other.loginInfo))
			return false;
		return true;
	}

	@Override
	public final String toString()
	{
		final String prefix = System.getProperty("line.separator");
		StringBuilder builder = new StringBuilder();
		builder.append("AccountInfo {");
		builder.append(super.toString()).append(prefix);
		builder.append("  acctId=").append(accountId).append(prefix);
		builder.append("  loginInfo=").append(loginInfo.toString()).append(prefix);
		builder.append("}");
		
		return builder.toString();
	}
	
	public final String toDebugString()
	{
		// Unlike toString(), this lists every property, including email addresses and URLs.
		List properties = toPropertyList();
		
		final String prefix = System.getProperty("line.separator");
		StringBuilder builder = new StringBuilder();
		builder.append("AccountInfo {");
		builder.append(super.toString()).append(prefix);
		builder.append("  acctId=").append(accountId).append(prefix);
		builder.append("  loginInfo=").append(loginInfo.toString()).append(prefix);
		for (Iterator iter = properties.iterator(); iter.hasNext();)
		{
			Pair pair = (Pair) iter.next();
			builder.append("  ").append((String) pair.first).append("=");
			builder.append((String) pair.second).append(prefix);
		}
		builder.append("}");

		return builder.toString();
	}

    /**
     * Log a warning message.
     * 
     * @param message the message to be logged
     */
    private static void logWarning(String message)
    {
        Log.w(TAG, message);
    }

    /**
     * Log a warning message with associated exception 
     * @param message the message to be logged
     * @param throwable the exception to be logged
     */
    private static void logError(String message, Throwable throwable)
    {
        // Errors are written at warning level with the stack trace attached.
        Log.w(TAG, message, throwable);        
    }
    
    /**
     * Log a debug message.
     * 
     * @param message the message to be logged
     */
    private static void logDebug(String message)
    {
    	Log.d(TAG, message);
    }
	
}
