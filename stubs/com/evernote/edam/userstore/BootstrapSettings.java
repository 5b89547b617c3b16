// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.userstore;

import java.io.Serializable;
import java.util.Objects;

/**
 * The library's Thrift type also reads and writes itself over Thrift; this class only holds
 * values. Its unset methods clear just the flag and leave the old value in place, which equals and
 * hashCode then ignore.
 */
public class BootstrapSettings implements Serializable {
  private String serviceHost;
  private String marketingUrl;
  private String supportUrl;
  private String emailGateway;
  private String noteStoreUrl;
  private String webPrefixUrl;
  private long uploadLimitEnd;
  private boolean uploadLimitEndIsSet;
  private long premiumExpires;
  private boolean premiumExpiresIsSet;
  private boolean enableGiftSubscriptions;
  private boolean enableGiftSubscriptionsIsSet;
  private boolean enableSponsoredAccounts;
  private boolean enableSponsoredAccountsIsSet;

  public BootstrapSettings() {
  }

  public String getServiceHost() {
    return this.serviceHost;
  }

  public BootstrapSettings setServiceHost(String serviceHost) {
    this.serviceHost = serviceHost;
    return this;
  }

  public boolean isSetServiceHost() {
    return this.serviceHost != null;
  }

  public void unsetServiceHost() {
    this.serviceHost = null;
  }

  public String getMarketingUrl() {
    return this.marketingUrl;
  }

  public BootstrapSettings setMarketingUrl(String marketingUrl) {
    this.marketingUrl = marketingUrl;
    return this;
  }

  public boolean isSetMarketingUrl() {
    return this.marketingUrl != null;
  }

  public void unsetMarketingUrl() {
    this.marketingUrl = null;
  }

  public String getSupportUrl() {
    return this.supportUrl;
  }

  public BootstrapSettings setSupportUrl(String supportUrl) {
    this.supportUrl = supportUrl;
    return this;
  }

  public boolean isSetSupportUrl() {
    return this.supportUrl != null;
  }

  public void unsetSupportUrl() {
    this.supportUrl = null;
  }

  public String getEmailGateway() {
    return this.emailGateway;
  }

  public BootstrapSettings setEmailGateway(String emailGateway) {
    this.emailGateway = emailGateway;
    return this;
  }

  public boolean isSetEmailGateway() {
    return this.emailGateway != null;
  }

  public void unsetEmailGateway() {
    this.emailGateway = null;
  }

  public String getNoteStoreUrl() {
    return this.noteStoreUrl;
  }

  public BootstrapSettings setNoteStoreUrl(String noteStoreUrl) {
    this.noteStoreUrl = noteStoreUrl;
    return this;
  }

  public boolean isSetNoteStoreUrl() {
    return this.noteStoreUrl != null;
  }

  public void unsetNoteStoreUrl() {
    this.noteStoreUrl = null;
  }

  public String getWebPrefixUrl() {
    return this.webPrefixUrl;
  }

  public BootstrapSettings setWebPrefixUrl(String webPrefixUrl) {
    this.webPrefixUrl = webPrefixUrl;
    return this;
  }

  public boolean isSetWebPrefixUrl() {
    return this.webPrefixUrl != null;
  }

  public void unsetWebPrefixUrl() {
    this.webPrefixUrl = null;
  }

  public long getUploadLimitEnd() {
    return this.uploadLimitEnd;
  }

  public BootstrapSettings setUploadLimitEnd(long uploadLimitEnd) {
    this.uploadLimitEnd = uploadLimitEnd;
    this.uploadLimitEndIsSet = true;
    return this;
  }

  public boolean isSetUploadLimitEnd() {
    return this.uploadLimitEndIsSet;
  }

  public void unsetUploadLimitEnd() {
    this.uploadLimitEndIsSet = false;
  }

  public long getPremiumExpires() {
    return this.premiumExpires;
  }

  public BootstrapSettings setPremiumExpires(long premiumExpires) {
    this.premiumExpires = premiumExpires;
    this.premiumExpiresIsSet = true;
    return this;
  }

  public boolean isSetPremiumExpires() {
    return this.premiumExpiresIsSet;
  }

  public void unsetPremiumExpires() {
    this.premiumExpiresIsSet = false;
  }

  public boolean isEnableGiftSubscriptions() {
    return this.enableGiftSubscriptions;
  }

  public BootstrapSettings setEnableGiftSubscriptions(boolean enableGiftSubscriptions) {
    this.enableGiftSubscriptions = enableGiftSubscriptions;
    this.enableGiftSubscriptionsIsSet = true;
    return this;
  }

  public boolean isSetEnableGiftSubscriptions() {
    return this.enableGiftSubscriptionsIsSet;
  }

  public void unsetEnableGiftSubscriptions() {
    this.enableGiftSubscriptionsIsSet = false;
  }

  public boolean isEnableSponsoredAccounts() {
    return this.enableSponsoredAccounts;
  }

  public BootstrapSettings setEnableSponsoredAccounts(boolean enableSponsoredAccounts) {
    this.enableSponsoredAccounts = enableSponsoredAccounts;
    this.enableSponsoredAccountsIsSet = true;
    return this;
  }

  public boolean isSetEnableSponsoredAccounts() {
    return this.enableSponsoredAccountsIsSet;
  }

  public void unsetEnableSponsoredAccounts() {
    this.enableSponsoredAccountsIsSet = false;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BootstrapSettings)) {
      return false;
    }
    BootstrapSettings that = (BootstrapSettings) o;
    return (Objects.equals(serviceHost, that.serviceHost))
        && (Objects.equals(marketingUrl, that.marketingUrl))
        && (Objects.equals(supportUrl, that.supportUrl))
        && (Objects.equals(emailGateway, that.emailGateway))
        && (Objects.equals(noteStoreUrl, that.noteStoreUrl))
        && (Objects.equals(webPrefixUrl, that.webPrefixUrl))
        && (uploadLimitEndIsSet == that.uploadLimitEndIsSet && (!uploadLimitEndIsSet || uploadLimitEnd == that.uploadLimitEnd))
        && (premiumExpiresIsSet == that.premiumExpiresIsSet && (!premiumExpiresIsSet || premiumExpires == that.premiumExpires))
        && (enableGiftSubscriptionsIsSet == that.enableGiftSubscriptionsIsSet && (!enableGiftSubscriptionsIsSet || enableGiftSubscriptions == that.enableGiftSubscriptions))
        && (enableSponsoredAccountsIsSet == that.enableSponsoredAccountsIsSet && (!enableSponsoredAccountsIsSet || enableSponsoredAccounts == that.enableSponsoredAccounts));
  }

  @Override
  public int hashCode() {
    return Objects.hash(serviceHost, marketingUrl, supportUrl, emailGateway, noteStoreUrl, webPrefixUrl, uploadLimitEndIsSet ? uploadLimitEnd : null, premiumExpiresIsSet ? premiumExpires : null, enableGiftSubscriptionsIsSet ? enableGiftSubscriptions : null, enableSponsoredAccountsIsSet ? enableSponsoredAccounts : null);
  }
}
