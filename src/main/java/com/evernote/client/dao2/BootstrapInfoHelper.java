/*
 * Applies a bootstrap profile's settings to an AccountInfo and persists it, and refreshes those
 * settings when the installed app version code differs from the one recorded at the last
 * bootstrap. updateBootstrapInfoForAccount compares the versions, fetches bootstrap info again
 * from the stored server and port through BootstrapFetcher, picks the profile whose name matches
 * the stored profile name, and hands it to applyBootstrapProfile. Because applyBootstrapProfile
 * records the current version code, a later update call with an unchanged version returns false
 * without fetching. isChineseLocale is a separate check against a fixed list.
 */
package com.evernote.client.dao2;

import a.b.b_2;
import a.b.c;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.evernote.edam.userstore.BootstrapSettings;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.client.session.BootstrapFetcher;
import com.evernote.client.session.BootstrapProfileNames;
import com.evernote.client.session.BootstrapResult;
import com.evernote.client.session.SessionManager;

public class BootstrapInfoHelper {

  private static final b_2 logger = c.a(BootstrapInfoHelper.class);
  /**
   * Matching uses Locale.equals, so only plain zh and zh_CN match (CHINA and SIMPLIFIED_CHINESE
   * are both zh_CN), while zh_TW or zh_HK do not.
   */
  protected static List chineseLocales = Arrays.asList(Locale.CHINESE, Locale.CHINA, Locale.SIMPLIFIED_CHINESE);

  public static boolean isChineseLocale(Locale locale) {
    return chineseLocales.contains(locale);
  }

  /**
   * Set bootstrap values on {@link AccountInfo} and persist them
   *
   * @param bootstrapServer which bootstrap server was used for bootstrapping
   */
  public static boolean applyBootstrapProfile(Context context, AccountInfo accountInfo, BootstrapProfile profile, String bootstrapServer) {
    // The profile and its settings must be non-null, since settings fields are read below without
    // checks.
    BootstrapSettings serviceInfo = profile.getSettings();

    // the server is only stored when it is one of the known bootstrap servers
    BootstrapProfileNames profiles = BootstrapFetcher.getProfileNames();
    // The server is stored only when it equals one of the two known profile names; otherwise the
    // account keeps whatever server it already had.
    if(profiles != null && profiles != null && bootstrapServer != null
        && (bootstrapServer.equals(profiles.getFirstName()) || bootstrapServer.equals(profiles.getSecondName()))) {
      accountInfo.setBootstrapServer(bootstrapServer, 0);
    }

    
    // These four values are copied even when the settings leave them unset, so they can overwrite
    // earlier values.
    accountInfo.setBootstrapProfileName(profile.getName());
    accountInfo.setEmailGateway(serviceInfo.getEmailGateway());
    accountInfo.setMarketingUrl(serviceInfo.getMarketingUrl());
    accountInfo.setSupportUrl(serviceInfo.getSupportUrl());

    // Fields guarded by isSet keep their earlier value on the account when the fetched settings
    // omit them.
    if (serviceInfo.isSetNoteStoreUrl()) {
      accountInfo.setNoteStoreUrl(serviceInfo.getNoteStoreUrl());
    }
    if (serviceInfo.isSetWebPrefixUrl()) {
      accountInfo.setWebPrefixUrl(serviceInfo.getWebPrefixUrl());
    }

    if (serviceInfo.isSetUploadLimitEnd()) {
      accountInfo.setUploadLimitEndMs(serviceInfo.getUploadLimitEnd());
    }
    if (serviceInfo.isSetPremiumExpires()) {
      accountInfo.setPremiumExpiresMs(serviceInfo.getPremiumExpires());
    }

    if (serviceInfo.isSetEnableGiftSubscriptions()) {
      accountInfo.setGiftSubscriptionsEnabled(serviceInfo.isEnableGiftSubscriptions());
    }
    if (serviceInfo.isEnableSponsoredAccounts()) {
      accountInfo.setSponsoredAccountsEnabled(serviceInfo.isEnableSponsoredAccounts());
    }

    try {
      // A failed version lookup is caught so the profile is still persisted; the stored version
      // then stays as before, so the next update call fetches again.
      accountInfo.setBootstrapAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
    } catch (Exception e) {
      logger.c("error getting app version to set for bootstrap caching", e);
    }

    accountInfo.persist();
    return true;
  }

  /**
   * Fetches the bootstrap info again when the app version changed and applies the profile matching the account.
   */
  public static boolean updateBootstrapInfoForAccount(Context context, AccountInfo accountInfo) {
    logger.a("updateBootstrapInfoForAccount() account=" + (accountInfo == null ? null : accountInfo.getLoginInfo()));

    boolean result = false;

    if (accountInfo == null) {
      logger.d("updateBootstrapInfoForAccount() info is null");
    } else {
      try {
        PackageInfo manager = context.getPackageManager().getPackageInfo(
            context.getPackageName(), 0);
        // An equal version code means the cached bootstrap data is current, so no fetch is made.
        if (accountInfo.getBootstrapAppVersion() == manager.versionCode) {
          logger.a("app version not changed, no need to update");
          return false;
        }
      } catch (Exception e) {
        // If the installed version can't be read, nothing is updated and false is returned.
        logger.c("error getting app version to set for bootstrap updating", e);
        return false;
      }

      logger.a("updateBootstrapInfoForAccount() attempt to update info before=" + accountInfo);

      String server = accountInfo.getBootstrapServerUrl();
      String profileName = accountInfo.getBootstrapProfileName();
      // Both are needed: the server to fetch from and the stored name to pick the matching
      // profile.
      if (server != null && profileName != null) {
        BootstrapFetcher fetcher = new BootstrapFetcher(server, accountInfo.getBootstrapServerPort(),
            SessionManager.getInstance().getFactory());

        // Any exception from fetching or applying is caught here, leaving the result false.
        try {
          BootstrapResult bootstrapInfo = fetcher.fetch();
          if (bootstrapInfo != null && bootstrapInfo.getInfo() != null) {
            List<BootstrapProfile> profiles = bootstrapInfo.getInfo().getProfiles();
            if (profiles != null) {
              for (BootstrapProfile profile : profiles) {
                String name = profile.getName();
                // Names compare ignoring case and the first match wins; the fetched result's
                // profile name is passed as the server, which applyBootstrapProfile stores only if
                // it is a known name.
                if (profileName.equalsIgnoreCase(name) &&
                    applyBootstrapProfile(context, accountInfo, profile, bootstrapInfo.getProfileName())) {
                  result = true;
                  logger.a("updateBootstrapInfoForAccount() success! " + accountInfo.toDebugString());
                  break;
                }
              }
            } else {
              logger.d("updateBootstrapInfoForAccount() profiles is null");
            }
          } else {
            logger.d("updateBootstrapInfoForAccount() bootstrapInfo is null");
          }
        } catch (Exception e) {
          logger.c("updateBootstrapInfoForAccount() failed", e);
        }
      } else {
        logger.a("Can't update bootstrap, server url=" + server + " profileName=" + profileName);
      }
    }
    return result;
  }

}
