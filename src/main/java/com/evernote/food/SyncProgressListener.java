/*
 * Turns sync tracker callbacks into feedback for MealBrowserActivity: toasts, notifications,
 * sign-in or password screens, and list refreshes. Every effect on the activity's UI is posted
 * through runOnUiThread using the small Runnable classes. Boolean flags make the loading and
 * sending toasts appear once until reset, suppress the completion toast after a quota warning, and
 * choose between network and generic failure text. accept registers the listener on a
 * FoodSyncTracker, and disableToasts and enableToasts gate every toast.
 */
package com.evernote.food;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.sync.FoodSyncListener;
import com.evernote.food.sync.FoodSyncTracker;
import com.evernote.ui.AuthenticationActivity;
import com.evernote.ui.PasswordExpiredActivity;
import com.evernote.util.NotificationUtil;

import java.util.Set;

final class SyncProgressListener
  implements FoodSyncListener
{
  /**
   * Gates the verbose debug logs; every such Log.d call checks it first.
   */
  private static boolean debugLogging = false;
  /**
   * May be null. Every toast, refresh and activity launch checks it before touching it.
   */
  private MealBrowserActivity activity;
  /**
   * Taken from the activity in the constructor; it stays null without an activity, which skips the
   * quota notification.
   */
  private Context appContext;
  /**
   * Lets onItemsChanged show the completion toast; set by startFirstDownloadMetadata or copied in
   * onFinished.
   */
  private boolean firstDownloadStarted;
  /**
   * Latch for the loading-images toast; only onFinished can clear it.
   */
  private boolean loadingImages;
  /**
   * Set by onFlagChanged and cleared by onFinished; it makes onItemsFailed use the no-network
   * wording.
   */
  private boolean networkFailed;
  /**
   * Set on the first onReset; it blocks repeat quota toasts and the completion toast until
   * postSessionEnd clears it.
   */
  private boolean quotaExceeded;
  /**
   * Latch for the sending-changes toast; nothing in this class clears it.
   */
  private boolean sendingChanges;
  /**
   * Cleared by disableToasts; postToast drops messages while it is false.
   */
  private boolean toastsEnabled = true;

  SyncProgressListener(MealBrowserActivity activity)
  {
    this.activity = activity;
    if (this.activity != null)
      this.appContext = this.activity.getApplicationContext();
  }

  public final void accept(FoodSyncTracker tracker)
  {
    tracker.addListener(this);
  }

  @Override
  public final void onAbort()
  {
    if (this.activity != null)
      postToast(this.activity.getString(R.string.sync_failed));
  }

  @Override
  public final void onAbortMessage(String guid)
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "startContentDownload called with guid " + guid);
    // The toast shows only on the first download in a run, but every guid is still marked as in
    // progress.
    showLoadingImages();
    markSyncInProgress(guid, true);
  }

  @Override
  public final void onError(String guid, Throwable error)
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "endContentDownload called with guid " + guid + " Throwable is " + error);
    markSyncInProgress(guid, false);
  }

  @Override
  public final void onErrorMessage(String hash)
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "endUploadEntityContent called with hash " + hash);
    markHashSyncInProgress(hash, false);
  }

  @Override
  public final void onFinished()
  {
    // Chained assignment: both firstDownloadStarted and loadingImages take the current
    // sendingChanges value. For example, with sendingChanges true both become true, so no loading
    // toast follows and the completion toast is allowed.
    this.firstDownloadStarted = (this.loadingImages = this.sendingChanges);
    this.networkFailed = false;
    if (debugLogging)
      Log.d("FoodSyncProgress", "sessionStart called  ... calling refreshMeals()");
  }

  @Override
  public final void onFlagChanged(boolean showError)
  {
    // networkFailed is set even when showError is false, so a later onItemsFailed still uses the
    // no-network wording.
    this.networkFailed = true;
    if ((showError) && (this.activity != null))
      postToast(String.format(this.activity.getString(R.string.sync_failed_reason), new Object[] { this.activity.getString(R.string.no_network) }));
  }

  @Override
  public final void onItemsChanged(Set items)
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "sessionEnd called");
    // For example, after startFirstDownloadMetadata with no quota hit, the end of the session
    // toasts completion. This check must run before postSessionEnd clears quotaExceeded.
    if ((this.firstDownloadStarted) && (!this.quotaExceeded) && (this.activity != null))
      postToast(this.activity.getString(R.string.sync_complete));
    postSessionEnd();
  }

  @Override
  public final void onItemsFailed(Set items)
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "sessionFailed called");
    // The no-network reason is used when onFlagChanged ran during the session; otherwise the
    // generic failure text is shown.
    if ((this.networkFailed) && (this.activity != null))
      postToast(String.format(this.activity.getString(R.string.sync_failed_reason), new Object[] { this.activity.getString(R.string.no_network) }));
    else if (this.activity != null)
      postToast(this.activity.getString(R.string.sync_failed));
    postSessionEnd();
  }

  @Override
  public final void onMessage(String hash)
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "startUploadEntityContent called with hash " + hash);
    showSendingChanges();
    markHashSyncInProgress(hash, true);
  }

  @Override
  public final void onEnabledChanged(boolean isSecondDownload)
  {
    if (isSecondDownload)
    {
      if (debugLogging)
        Log.d("FoodSyncProgress", "endSecondDownloadMetadata called ... calling refreshMeals()");
      refreshMeals2();
    }
  }

  @Override
  public final void onReset()
  {
    Log.d("FoodSyncProgress", "quotaExceeded() - QUOTA EXCEEDED");
    // Only the first call until postSessionEnd toasts; every call still posts the system
    // notification when appContext is known.
    if (!this.quotaExceeded)
    {
      this.quotaExceeded = true;
      if (this.activity != null)
        postToast(String.format(this.activity.getString(R.string.notification_over_quota_title), new Object[] { "100%" }));
    }
    if (this.appContext != null)
      NotificationUtil.notifyQuotaExceeded(this.appContext);
  }

  @Override
  public final void onRetryChanged(boolean isSecondDownload, int count)
  {
    // The second-download branch only logs; the first-download branch toasts and sets
    // firstDownloadStarted.
    if (isSecondDownload)
    {
      startSecondDownloadMetadata();
      return;
    }
    startFirstDownloadMetadata();
  }

  @Override
  public final void onStarted(LoginInfo loginInfo)
  {
    Log.d("FoodSyncProgress", "reportAuthenticationFailed");
    if (this.activity != null)
      postToast(String.format(this.activity.getString(R.string.sync_failed_reason), new Object[] { this.activity.getString(R.string.auth_failure) }));
    NotificationUtil.notifyAuthenticationFailed(this.activity, loginInfo);
    if (this.activity != null)
    {
      Intent intent = new Intent(this.activity, AuthenticationActivity.class);
      AccountInfo accountInfo = AccountManager2.getInstance().getActiveAccount();
      // The sign-in screen gets host and username extras only when an active account with login
      // info exists.
      if ((accountInfo != null) && (accountInfo.getLoginInfo() != null))
      {
        intent.putExtra("EXTRA_LOGIN_HOST", accountInfo.getLoginInfo().getServiceHost());
        intent.putExtra("EXTRA_LOGIN_USERNAME", accountInfo.getLoginInfo().getUsername());
      }
      this.activity.startActivity(intent);
    }
  }

  @Override
  public final void onStatusMessage(LoginInfo loginInfo, String message)
  {
    if (this.activity != null)
      postToast(String.format(this.activity.getString(R.string.sync_failed_reason), new Object[] { this.activity.getString(R.string.auth_failure) }));
    Log.d("FoodSyncProgress", "reportAuthenticationExpired message=" + message + " activity=" + this.activity);
    // Only the exact message "password" leads to the password screen; any other or null message
    // falls back to the authentication-failed notification.
    if ((message != null) && (message.equals("password")))
    {
      NotificationUtil.notifyPasswordExpired(this.activity, loginInfo);
      if (this.activity != null)
      {
        Intent intent = new Intent(this.activity, PasswordExpiredActivity.class);
        AccountInfo accountInfo = AccountManager2.getInstance().getActiveAccount();
        if ((accountInfo != null) && (accountInfo.getLoginInfo() != null))
        {
          intent.putExtra("EXTRA_LOGIN_HOST", accountInfo.getLoginInfo().getServiceHost());
          intent.putExtra("EXTRA_LOGIN_USERNAME", accountInfo.getLoginInfo().getUsername());
        }
        this.activity.startActivity(intent);
      }
    }
    else
    {
      NotificationUtil.notifyAuthenticationFailed(this.activity, loginInfo);
    }
  }

  @Override
  public final void onTokenChanged(String guid, String operation)
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "startUploadEntityContent called with guid " + guid + " operation is " + operation);
    showSendingChanges();
    markSyncInProgress(guid, true);
  }

  @Override
  public final void onWarning(String guid, Throwable error)
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "endUploadEntity called with guid " + guid + " Throwable is " + error);
    markSyncInProgress(guid, false);
  }

  public final void disableToasts()
  {
    this.toastsEnabled = false;
  }

  public final void enableToasts()
  {
    this.toastsEnabled = true;
  }

  private void markHashSyncInProgress(String hash, boolean inProgress)
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "markHashSyncInProgress with hash " + hash + " inProgress is " + inProgress);
    MealBrowserActivity browserActivity = this.activity;
    // Reads the field once into a local so the null check and the post use the same reference.
    if (browserActivity != null)
      browserActivity.runOnUiThread(new MarkHashSyncRunnable(this, browserActivity, hash, inProgress));
  }

  private void markSyncInProgress(String guid, boolean inProgress)
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "markSyncInProgress with guid " + guid + " inProgress is " + inProgress);
    MealBrowserActivity browserActivity = this.activity;
    if (browserActivity != null)
      browserActivity.runOnUiThread(new MarkSyncRunnable(this, browserActivity, guid, inProgress));
  }

  private void postSessionEnd()
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "postSessionEnd ... calling refreshMeals()");
    refreshMeals2();
    // Cleared after the refresh is posted so the next session can warn about quota again.
    this.quotaExceeded = false;
  }

  private void postToast(String message)
  {
    // Toasts are dropped, not queued, while disabled.
    if (!this.toastsEnabled)
      return;
    if (debugLogging)
      Log.d("FoodSyncProgress", "Posting toast: " + message);
    MealBrowserActivity browserActivity = this.activity;
    if (browserActivity != null)
      browserActivity.runOnUiThread(new ToastRunnable(this, browserActivity, message));
  }

  private void refreshMeals2()
  {
    MealBrowserActivity browserActivity = this.activity;
    if (browserActivity != null)
      browserActivity.runOnUiThread(new SessionEndRunnable(this, browserActivity));
  }

  private void showLoadingImages()
  {
    // Latch: while loadingImages stays true, later image downloads post no toast.
    if (!this.loadingImages)
    {
      this.loadingImages = true;
      if (this.activity != null)
        postToast(this.activity.getString(R.string.loading_images));
    }
  }

  private void showSendingChanges()
  {
    // Latch: only the first upload after the flag is false posts the sending-changes toast.
    if (!this.sendingChanges)
    {
      this.sendingChanges = true;
      if (this.activity != null)
        postToast(this.activity.getString(R.string.sending_changes));
    }
  }

  private static void startSecondDownloadMetadata()
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "startSecondDownloadMetadata called");
  }

  private void startFirstDownloadMetadata()
  {
    if (debugLogging)
      Log.d("FoodSyncProgress", "startFirstDownloadMetadata called");
    if (this.activity != null)
      postToast(this.activity.getString(R.string.contacting_evernote_server));
    // This flag is what later allows onItemsChanged to show the completion toast.
    this.firstDownloadStarted = true;
  }
}
