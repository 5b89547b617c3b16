/*
 * Settings screen built from R.xml.food_preferences for the default account. onCreate runs only
 * when storage is mounted and finishes the activity if there is no default account. It fills
 * summaries for image size, build version, account, usage and days left, and starts a background
 * thread to load the notebook list. Once notebookNames, notebookValues and notebookGuid are
 * filled, setupNotebookPreference binds them to the notebook list. Clicks on preferences open
 * support, legal and notice pages, send logs, or run an update check on another thread. The
 * handler field posts delayed work to the UI thread, and destroyed marks that onDestroy has run.
 */
package com.evernote.food;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.net.NetworkUtils;
import com.evernote.client.util.TimeUtils;
import com.evernote.common.util.AutoUpdater;
import com.evernote.config.AppConfig;
import com.evernote.config.BuildProperty;
import com.evernote.config.ConfigKey;
import com.evernote.ui.InformationActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.food.StorageHelper;
import com.evernote.util.SendLogTask;
import com.evernote.util.StringUtils;
import com.evernote.util.UrlUtils;

import java.util.Calendar;

public class FoodPreferenceActivity extends SherlockPreferenceActivity {

  static final a.b.b_2 logger = a.b.c.a(FoodPreferenceActivity.class);
  /**
   * The default account, read once in onCreate; null only when onCreate finished early.
   */
  AccountInfo accountInfo;

  Handler handler = new Handler();

  ListPreference notebookPreference;

  String notebookGuid;

  /**
   * Display names for the notebook list; index i here pairs with index i in notebookValues.
   */
  String[] notebookNames;

  String[] notebookValues;

  Preference checkForUpdatesPreference;

  private Resources resources;

  /**
   * Starts as NORMAL (free); updateAccountSummary replaces it with the account's privilege level.
   */
  private int accountType = com.evernote.edam.type.PrivilegeLevel.NORMAL.getValue();

  private ProgressDialog progressDialog = null;

  /**
   * Becomes true in onDestroy and is never reset.
   */
  boolean destroyed = false;
  
  /**
   * One shared Runnable; each update-check click starts a new Thread that runs this same object.
   */
  private Runnable updateCheckRunnable = new UpdateCheckRunnable(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Everything below runs only when storage is reported mounted; otherwise the screen stays open
    // with no preferences loaded.
    if (StorageHelper.ensureStorageMounted(this, true)) {

      addPreferencesFromResource(R.xml.food_preferences);

      accountInfo = AccountManager2.getInstance().getDefaultAccount();

      if (accountInfo == null) {
        logger.d("Default AccountInfo is null");
        finish();
      } else {
        logger.a(accountInfo.toString());

        resources = this.getResources();

        Preference imageSizePref = findPreference("ImageSize");
        Runtime runtime = Runtime.getRuntime();
        // maxMemory is the heap ceiling the VM allows, not the memory that is free now.
        long freeMem = runtime.maxMemory();
        // High resolution images need at least 31 MB of heap
        Log.d("Preferences", "System heap size=" + freeMem + " min heap for hi res images=32505856");
        // 32505856 bytes is 31 × 1048576, so a 24 MB heap ceiling (25165824 bytes) or an SDK below
        // 10 disables the choice and forces the smaller value "640".
        if (Build.VERSION.SDK_INT < 10 || freeMem < 32505856L) {
          ((ListPreference) imageSizePref).setEnabled(false);
          ((ListPreference) imageSizePref).setValue("640");
        }
        
        
        checkForUpdatesPreference = findPreference("CHECK_FOR_UPDATES");
        String autoUpdateUrl = AppConfig.getInstance().get(ConfigKey.AUTO_UPDATE_URL);
        logger.a("onCreate()::mCheckForUpdates=" + autoUpdateUrl);
        // The update-check entry stays only when HockeyApp or auto-update is enabled; otherwise it
        // is removed from the "support" group.
        if (!AutoUpdater.isHockeyApp() && !AutoUpdater.isAutoUpdateEnabled()){
          logger.a("onCreate()::removing mCheckForUpdates");
          PreferenceGroup preference = (PreferenceGroup) findPreference("support");
          preference.removePreference(checkForUpdatesPreference);          
        }
        // Needs resources and accountInfo, both set just above.
        updateAccountSummary();

        final Preference accountInfoPref = findPreference("accountInfo");
        accountInfoPref.setOnPreferenceClickListener(new PreferenceClickListener(this));

        String versionNumber = "";
        try {
          // A failure to read the package version is silently ignored and leaves versionNumber as
          // the empty string.
          try {
              String packageName = getPackageName();
              PackageManager packageManager = getPackageManager();
              PackageInfo info = packageManager.getPackageInfo(packageName, 0);
              versionNumber = info.versionName;
          } catch (Exception e) {
          } 
          // Retrieve the network operator information
          String networkOperatorName;
          try {
            Context context = getApplicationContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tm.getNetworkOperator() + " / " + tm.getNetworkOperatorName();
            networkOperatorName = networkOperator;
          } catch (Exception e) {
            logger.c("Failed to get network operator.", e);
            networkOperatorName = "?";
          }
          AppConfig appConfig = AppConfig.getInstance();
          // Joins build revision, version name, build type in parentheses and network operator,
          // each formatted through its string resource, into one summary line.
          String versionNumberMessage = 
              getResources().getString(R.string.build, appConfig.get(BuildProperty.REVISION))
              + getResources().getString(R.string.version_number, versionNumber)
              + "(" + appConfig.get(BuildProperty.BUILD_TYPE).trim() + ")"
              + getResources().getString(R.string.network_operator, networkOperatorName)
              ;
          versionNumber = versionNumberMessage;
        } catch (Exception e) {
          // Any exception while building that message, for example from the config lookups,
          // replaces the whole summary with the version-not-found text.
          versionNumber = getResources().getString(R.string.version_not_found);
        }
        Preference buildVersion = findPreference("BuildVersion");
        buildVersion.setSummary(versionNumber);

        ListPreference lp = (ListPreference) findPreference("ImageSize");
        // getEntry gives the label shown for the stored value, so the summary shows the current
        // choice before any change.
        lp.setSummary(lp.getEntry());
        lp.setOnPreferenceChangeListener(new ListSummaryChangeListener(this, lp));

        lp = (ListPreference) findPreference("AttachImages");
        lp.setSummary(lp.getEntry());
        lp.setOnPreferenceChangeListener(new ListPreferenceSummaryListener(this, lp));

        notebookPreference = (ListPreference) findPreference("FoodNotebook");
        // Runs on a new thread; notebookPreference must already be set because
        // setupNotebookPreference uses it later.
        loadNotebooks();
        
        configureActionBar();
      }
    }
  }

  private void configureActionBar() {
  	com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
  		actionBar.setTitle(getResources().getString(R.string.Settings));

  		BitmapDrawable background = (BitmapDrawable)getResources().getDrawable(R.drawable.topbarbg);
  		background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);  	
    	actionBar.setBackgroundDrawable(background);
    }
	}

  @Override
  public void onResume() {
  	super.onResume();
    try {
      LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      LocationProvider provider = lm.getProvider(LocationManager.GPS_PROVIDER);
      // A device with no GPS provider, or with GPS switched off, gets the GPS preference disabled;
      // nothing here enables it again once GPS is back.
      if (provider == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        findPreference("GpsUseEnabled").setEnabled(false);
      }
    } catch (Exception e) {
      // The same preference is disabled if the location lookup throws, with a null check in case
      // it is absent.
      Preference gpsPref = findPreference("GpsUseEnabled");
      if (gpsPref != null) {
        gpsPref.setEnabled(false);
      }
    }
    
    if (accountInfo != null) {
      LoginInfo loginInfo = accountInfo.getLoginInfo();
      if (loginInfo != null) {
        AccountStore.getInstance().setLoginInfo(loginInfo);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
  
  @Override
  public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    // Home closes the screen, but the return value still comes from the superclass.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    
    return super.onOptionsItemSelected(item);
  }  

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
    case 3: // authenticating
      // A local dialog, distinct from the progressDialog field, so onDestroy does not cancel it.
      ProgressDialog progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getString(R.string.authenticating));
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      dialog = progressDialog;
      break;
    // The button and cancel listeners are given this activity, so they can act on it when the
    // dialog is closed either way.
    case 4: // login failed
      dialog = new AlertDialog.Builder(FoodPreferenceActivity.this).setTitle(R.string.log_failed_title)
          .setMessage(R.string.log_failed_msg).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(
              R.string.ok, new RemoveDialogClickListener(FoodPreferenceActivity.this)).setOnCancelListener(
              new RemoveDialogCancelListener(FoodPreferenceActivity.this)).create();
      break;
    // Unknown ids return null, so no dialog is shown.
    default:
      dialog = null;
    }
    return dialog;
  }
  
  final void checkForUpdates() {
    new Thread(new AccountInfoRefreshRunnable(this)).start();        
  }
  
  private void loadNotebooks() {
    new Thread(new NotebookListUpdater(this)).start();
  }
  
  /**
   * Needs notebookNames, notebookValues and notebookGuid filled first. A guid not in the values,
   * such as null, gives index -1 and the summary falls back to the default notebook text.
   */
  final void setupNotebookPreference() {
    notebookPreference.setEntries(notebookNames);
    notebookPreference.setEntryValues(notebookValues);
    notebookPreference.setValue(notebookGuid);
    int index = notebookPreference.findIndexOfValue(notebookGuid);
    if (index >= 0) {
      notebookPreference.setSummary(notebookNames[index]);
    } else {
      notebookPreference.setSummary(getString(R.string.default_evernote_notebook));
    }
    notebookPreference.setOnPreferenceChangeListener(new LanguageChangeListener(FoodPreferenceActivity.this));
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    boolean result = false;
    
    // The entry is disabled while a check runs so repeated taps do not start more threads.
    if ("CHECK_FOR_UPDATES".equals(preference.getKey())) {
      logger.b("CHECK_FOR_UPDATES()");
      result = true;
      checkForUpdatesPreference.setEnabled(false);
      checkForUpdatesPreference.setSummary(R.string.checking_for_updates);
      if (NetworkUtils.isNetworkUnreachable(this)) {
        checkForUpdatesPreference.setSummary(R.string.network_is_unreachable);
        checkForUpdatesPreference.setEnabled(true);
        // With no network, the message is shown and the entry enabled again; after 2000 ms
        // ClearSummaryRunnable runs on the handler.
        handler.postDelayed(new ClearSummaryRunnable(this), 2000);
      }
      else {
        new Thread(updateCheckRunnable).start();
      }
    } 
    else if ("CustomerSupport".equals(preference.getKey())) {
      openCustomerSupport();
      result = true; 
    } 
    else if ("SendLog".equals(preference.getKey())) {      
      SendLogTask sendLogs = new SendLogTask(this);
      sendLogs.execute(new Void[0]);
      // False leaves the click to default preference handling after the send-log task has started.
      result = false;
    }
    else if ("NOTICE".equals(preference.getKey())) {      
      Intent intent = new Intent();
      intent.setClass(getApplicationContext(), InformationActivity.class);
      startActivity(intent);
      result = true;
    }
    else if ("TERMS_OF_SERVICE".equals(preference.getKey())) {      
      Intent intent = new Intent();
      intent.setClass(this, WebActivity.class);
      // The legal pages are built from the account's support URL; these branches, like SendLog,
      // return false.
      intent.setData(Uri.parse(UrlUtils.getTermsOfServiceUrl(accountInfo.getSupportUrl())));
      startActivity(intent);
    }
    else if ("PrivacyPolicy".equals(preference.getKey())) {      
      Intent intent = new Intent();
      intent.setClass(this, WebActivity.class);
      intent.setData(Uri.parse(UrlUtils.getPrivacyPolicyUrl(accountInfo.getSupportUrl())));
      startActivity(intent);
    }
    return result;
  }

  final void updateAccountSummary() {
    // Any level other than NORMAL counts as premium below.
    accountType = accountInfo.getPrivilegeLevel();
    String unknown = resources.getString(R.string.unknown);
    String email = accountInfo.getUserEmailAddress();
    if (email == null) {
      email = unknown;
    }
    Preference accountNamePref = findPreference("Account");
    // Requires the account to have login info; a null email shows the unknown text instead.
    accountNamePref.setSummary(accountInfo.getLoginInfo().getUsername() + "  (" + email + ")");

    Preference accountStatus = findPreference("AccountStatus");
    if (accountType != com.evernote.edam.type.PrivilegeLevel.NORMAL.getValue()) {
      long premiumStartMs = accountInfo.getPremiumStartMs();
      // A start time of 0 means no date is known, so the plain premium text is used instead of the
      // dated one.
      if (premiumStartMs != 0) {
        String premiumStatusSummary = resources.getString(R.string.pref_status_premium_since_summary);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(premiumStartMs);
        String formattedDate = DateFormat.format(getString(R.string.date_format), cal).toString();
        accountStatus.setSummary(String.format(premiumStatusSummary, formattedDate));
      } else {
        accountStatus.setSummary(R.string.pref_status_premium_summary);
      }
    } else {
      accountStatus.setSummary(getString(R.string.pref_status_free_summary));
    }

    // Bandwidth usage
    String format = resources.getString(R.string.pref_usage_summary);
    Preference usage = findPreference("Usage");
    String usageFormatted = String.format(format, StringUtils.formatByteSize(accountInfo.getCurrentUploadBytes()), StringUtils.formatByteSize(accountInfo.getUploadLimitBytes()));
    usage.setSummary(usageFormatted);

    // Days left
    long currentTime = System.currentTimeMillis();
    format = resources.getString(R.string.days);
    long uploadLimitEndMs = accountInfo.getUploadLimitEndMs();
    // Clamping to now makes an end in the past give 0. Integer division drops part days: an end
    // 2.5 days ahead shows 2.
    uploadLimitEndMs = Math.max(uploadLimitEndMs, currentTime);
    long diff = uploadLimitEndMs - currentTime;
    long days = diff / TimeUtils.getMillisPerDay();
    if (days < 0) {
      days = 0;
    }
    Preference usage2 = findPreference("DaysLeft");
    String usageFormatted2 = String.format(format, Long.valueOf(days));
    usage2.setSummary(usageFormatted2);
  }

  @Override
  protected void onDestroy() {    
    logger.a("onDestroy()");
    if (progressDialog != null) {
      // Cancels the dialog held in the field, if any, before marking the screen destroyed.
      progressDialog.cancel();
      progressDialog = null;
    }
    destroyed =true;
    super.onDestroy();

  }

    private void openCustomerSupport() {
        Intent intent = new Intent();
        intent.setClass(FoodPreferenceActivity.this, WebActivity.class);
        Uri supportUrl = Uri.parse(accountInfo.getWebPrefixUrl());
        // Adds the app name, build revision and username as query parameters to the account's web
        // prefix URL.
        supportUrl = supportUrl.buildUpon().appendQueryParameter("application", "FoodAndroid").appendQueryParameter(
                "application_version", AppConfig.getInstance().get(BuildProperty.REVISION)).appendQueryParameter(
                "requestor_username", accountInfo.getLoginInfo().getUsername()).build();
        intent.setData(supportUrl);
    
        startActivity(intent);
    
  }
}
