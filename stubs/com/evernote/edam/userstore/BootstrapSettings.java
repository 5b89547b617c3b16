// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.userstore;

import java.io.Serializable;
import java.util.Objects;

public class BootstrapSettings implements Serializable {
  private String serviceHost;
  private String marketingUrl;
  private String supportUrl;
  private String accountEmailDomain;
  private boolean enableFacebookSharing;
  private boolean enableFacebookSharingIsSet;
  private boolean enableGiftSubscriptions;
  private boolean enableGiftSubscriptionsIsSet;
  private boolean enableSupportTickets;
  private boolean enableSupportTicketsIsSet;
  private boolean enableSharedNotebooks;
  private boolean enableSharedNotebooksIsSet;
  private boolean enableSingleNoteSharing;
  private boolean enableSingleNoteSharingIsSet;
  private boolean enableSponsoredAccounts;
  private boolean enableSponsoredAccountsIsSet;
  private boolean enableTwitterSharing;
  private boolean enableTwitterSharingIsSet;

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

  public String getAccountEmailDomain() {
    return this.accountEmailDomain;
  }

  public BootstrapSettings setAccountEmailDomain(String accountEmailDomain) {
    this.accountEmailDomain = accountEmailDomain;
    return this;
  }

  public boolean isSetAccountEmailDomain() {
    return this.accountEmailDomain != null;
  }

  public void unsetAccountEmailDomain() {
    this.accountEmailDomain = null;
  }

  public boolean isEnableFacebookSharing() {
    return this.enableFacebookSharing;
  }

  public BootstrapSettings setEnableFacebookSharing(boolean enableFacebookSharing) {
    this.enableFacebookSharing = enableFacebookSharing;
    this.enableFacebookSharingIsSet = true;
    return this;
  }

  public boolean isSetEnableFacebookSharing() {
    return this.enableFacebookSharingIsSet;
  }

  public void unsetEnableFacebookSharing() {
    this.enableFacebookSharingIsSet = false;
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

  public boolean isEnableSupportTickets() {
    return this.enableSupportTickets;
  }

  public BootstrapSettings setEnableSupportTickets(boolean enableSupportTickets) {
    this.enableSupportTickets = enableSupportTickets;
    this.enableSupportTicketsIsSet = true;
    return this;
  }

  public boolean isSetEnableSupportTickets() {
    return this.enableSupportTicketsIsSet;
  }

  public void unsetEnableSupportTickets() {
    this.enableSupportTicketsIsSet = false;
  }

  public boolean isEnableSharedNotebooks() {
    return this.enableSharedNotebooks;
  }

  public BootstrapSettings setEnableSharedNotebooks(boolean enableSharedNotebooks) {
    this.enableSharedNotebooks = enableSharedNotebooks;
    this.enableSharedNotebooksIsSet = true;
    return this;
  }

  public boolean isSetEnableSharedNotebooks() {
    return this.enableSharedNotebooksIsSet;
  }

  public void unsetEnableSharedNotebooks() {
    this.enableSharedNotebooksIsSet = false;
  }

  public boolean isEnableSingleNoteSharing() {
    return this.enableSingleNoteSharing;
  }

  public BootstrapSettings setEnableSingleNoteSharing(boolean enableSingleNoteSharing) {
    this.enableSingleNoteSharing = enableSingleNoteSharing;
    this.enableSingleNoteSharingIsSet = true;
    return this;
  }

  public boolean isSetEnableSingleNoteSharing() {
    return this.enableSingleNoteSharingIsSet;
  }

  public void unsetEnableSingleNoteSharing() {
    this.enableSingleNoteSharingIsSet = false;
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

  public boolean isEnableTwitterSharing() {
    return this.enableTwitterSharing;
  }

  public BootstrapSettings setEnableTwitterSharing(boolean enableTwitterSharing) {
    this.enableTwitterSharing = enableTwitterSharing;
    this.enableTwitterSharingIsSet = true;
    return this;
  }

  public boolean isSetEnableTwitterSharing() {
    return this.enableTwitterSharingIsSet;
  }

  public void unsetEnableTwitterSharing() {
    this.enableTwitterSharingIsSet = false;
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
        && (Objects.equals(accountEmailDomain, that.accountEmailDomain))
        && (enableFacebookSharingIsSet == that.enableFacebookSharingIsSet && (!enableFacebookSharingIsSet || enableFacebookSharing == that.enableFacebookSharing))
        && (enableGiftSubscriptionsIsSet == that.enableGiftSubscriptionsIsSet && (!enableGiftSubscriptionsIsSet || enableGiftSubscriptions == that.enableGiftSubscriptions))
        && (enableSupportTicketsIsSet == that.enableSupportTicketsIsSet && (!enableSupportTicketsIsSet || enableSupportTickets == that.enableSupportTickets))
        && (enableSharedNotebooksIsSet == that.enableSharedNotebooksIsSet && (!enableSharedNotebooksIsSet || enableSharedNotebooks == that.enableSharedNotebooks))
        && (enableSingleNoteSharingIsSet == that.enableSingleNoteSharingIsSet && (!enableSingleNoteSharingIsSet || enableSingleNoteSharing == that.enableSingleNoteSharing))
        && (enableSponsoredAccountsIsSet == that.enableSponsoredAccountsIsSet && (!enableSponsoredAccountsIsSet || enableSponsoredAccounts == that.enableSponsoredAccounts))
        && (enableTwitterSharingIsSet == that.enableTwitterSharingIsSet && (!enableTwitterSharingIsSet || enableTwitterSharing == that.enableTwitterSharing));
  }

  @Override
  public int hashCode() {
    return Objects.hash(serviceHost, marketingUrl, supportUrl, accountEmailDomain, enableFacebookSharingIsSet ? enableFacebookSharing : null, enableGiftSubscriptionsIsSet ? enableGiftSubscriptions : null, enableSupportTicketsIsSet ? enableSupportTickets : null, enableSharedNotebooksIsSet ? enableSharedNotebooks : null, enableSingleNoteSharingIsSet ? enableSingleNoteSharing : null, enableSponsoredAccountsIsSet ? enableSponsoredAccounts : null, enableTwitterSharingIsSet ? enableTwitterSharing : null);
  }
}
