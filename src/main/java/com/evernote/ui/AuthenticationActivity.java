/*
 * Lets the user re-enter the password for an account named in the launching intent, or sign that
 * account out. onCreate resolves the account from the host and username extras and finishes at
 * once if none is found, while a static flag keeps a second instance from opening while one is
 * live. Signing in checks the network and the password length, queues tracked progress dialog 41
 * and runs an AuthenticationLoginTask. handleLoginStatus2 turns a LoginResult either into a sync
 * and finish, or into errorMessage, which alert dialog 42 from buildDialog shows. Signing out asks
 * for confirmation, then cancels sync, removes the account, clears preferences and relaunches the
 * app in a new process.
 */
package com.evernote.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;
import com.evernote.client.net.NetworkUtils;
import com.evernote.common.util.ServiceStateUtils;
import com.evernote.food.AppPrefs;
import com.evernote.food.FoodActivity;
import com.evernote.food.R;
import com.evernote.food.dao.FoodSyncService;
import com.evernote.food.dao.MealDatabase;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.util.UrlUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.SyncUtils;

/**
 * Activity for username and password authentication.
 */
public class AuthenticationActivity extends BetterActivity {
  
    // Set while an instance is active; further instances finish right away.
    private static boolean activeInstance = false;
    
    /**
     * Filled by setupViews, which runs only when onCreate finds an account; otherwise these stay
     * null.
     */
    TextView usernameView;
    private EditText passwordField;
    private Button signInButton;
    Button signOutButton;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only one instance may be live: a second one finishes before touching any field. The flag is
    // cleared in onStop once finishing, or below when no account is found.
    if(AuthenticationActivity.activeInstance) {
      finish();
      return;
    }
    AuthenticationActivity.activeInstance = true;
    
    Intent intent = getIntent();
    if (intent != null) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        // Both extras are needed to look up the account; if either is missing, accountInfo stays
        // null and the activity finishes below.
        loginHost = extras.getString("EXTRA_LOGIN_HOST");
        loginUsername = extras.getString("EXTRA_LOGIN_USERNAME");
        if (loginHost != null && loginUsername != null) {
          try {
            // A lookup failure is only logged, leaving accountInfo null, which also leads to
            // finish below.
            accountInfo = AccountManager2.getInstance().getAccountInfo(loginUsername, loginHost);
          } catch(Exception e) {
            Log.e("AuthenticationActivity", "Error - couldn't get AccountInfo", e);
          }
        }
        // The reset page opens before the null check below, so it opens even when no account was
        // found; in that case openAccountWebsite falls back to the default service host.
        boolean forceReset = extras.getBoolean("EXTRA_HAVE_TO_RESET", false);
        if(forceReset) {
          openAccountWebsite(accountInfo);
        }
      }
    }

    // The instance flag is cleared here directly because this instance is finishing without ever
    // showing its views.
    if (accountInfo == null) {
      finish();
      AuthenticationActivity.activeInstance = false;
    } else {
      loginManager = AuthService.getInstance(this);
      setupViews();
    }
  }
  
  /**
   * Opens the account web page for the given account in a WebActivity.
   */
  private void openAccountWebsite(AccountInfo acct) {
    String accountUrl = null;
    // The account's own service host is preferred; the app-wide default is used when the account
    // or its host is missing.
    if ((acct != null) && (acct.getLoginInfo().getServiceHost() != null)) {
      accountUrl = acct.getLoginInfo().getServiceHost(); // we have the stored settings for the account
    } else {
      accountUrl = com.evernote.config.AppConfig.getInstance().getServiceHost(); // use the default address
    }
    
    // The username passed here comes from the intent extras and is null when that extra was
    // absent.
    accountUrl = UrlUtils.getAccountUrl(accountUrl, loginUsername);
    
    Intent i = new Intent();
    i.setClass(this, WebActivity.class);
    i.setData(Uri.parse(accountUrl));
    startActivity(i);
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
  
  /**
   * Activity killed, free all resources
   */
  @Override
  protected void onDestroy() {
    Log.i("AuthenticationActivity", "onDestroy()");
    
    super.onDestroy();
    
    // clean up any resources
    destroyed2 = true;
    // Once cancelled, an AsyncTask calls onCancelled instead of onPostExecute, so a late login
    // result does not reach this destroyed activity.
    if (loginTask != null) {
      loginTask.cancel(true);
      loginTask = null;
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() { 
    super.onPause(); 
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop(){
    super.onStop();
      // Clearing the flag only when finishing lets a stopped but still living instance keep
      // blocking new ones.
      if(isFinishing()) {
        AuthenticationActivity.activeInstance = false;
      }
  }
  
  @Override
  protected Dialog onCreateDialog(int e) {
    Dialog alertDialog;
    // Ids 1 to 3 serve the platform showDialog path, and any other id yields null; the sign-in
    // flow in this class uses tracked ids 41 and 42, built in buildDialog instead. The platform
    // keeps one created dialog per id, so dialog 2 keeps the errorMessage present when it was
    // first built.
    switch (e) {
    case 1:
      ProgressDialog spinner = new ProgressDialog(this);
      spinner.setMessage(getString(R.string.authenticating));
      spinner.setIndeterminate(true);
      spinner.setCancelable(false);
      alertDialog = spinner;
      break;
      
    case 2:
      alertDialog = new AlertDialog.Builder(this)
      .setTitle(R.string.login_error)
      .setMessage(errorMessage)
      .setPositiveButton(R.string.ok, new AuthenticationDialogClickListener(this)
                    )
      .setOnCancelListener(new AuthenticationCancelListener(this))
      .create();
      break;
      
    case 3:
      alertDialog = new AlertDialog.Builder(this)
      .setTitle(R.string.login_error)
      .setMessage(R.string.authenticate_error_username)
      .setPositiveButton(R.string.ok, new AuthDialogClickListener(this)
      )
      .setOnCancelListener(new UsernameErrorCancelListener(this))
      .create();
      break;
      
    default:
      alertDialog = null;
    }
    return alertDialog;
  }
  
  private void setupViews() {
    setContentView(R.layout.authentication_layout);
    
    signInButton = (Button) findViewById(R.id.btn_sign_in);
    signOutButton = (Button) findViewById(R.id.btn_sign_out);
    usernameView = (TextView) findViewById(R.id.username);
    passwordField = (EditText) findViewById(R.id.password);
    
    bindListeners();
    
    usernameView.setText(getString(R.string.username) + ": " + loginUsername);
  }
  
  private void bindListeners() {
    // Both buttons share one listener that tells them apart by view id.
    signInButton.setOnClickListener(clickListener);
    signOutButton.setOnClickListener(clickListener);
    // Enter on a hardware keyboard and the IME Go action both lead to signIn; the text watcher
    // reacts to nothing.
    passwordField.setOnKeyListener(new PasswordKeyListener());
    passwordField.addTextChangedListener(new AuthenticationPasswordTextWatcher(this));
    passwordField.setOnEditorActionListener(new AuthEditorActionListener());
  }
  
  private boolean showConfirmDialog(String title,
                                    String msg,
                                    Runnable afterDialogRunnable)
  {
    // One listener serves both buttons: Yes runs the given runnable, No only dismisses. The dialog
    // is shown directly rather than through showTrackedDialog, and the method returns false at
    // once without waiting for the choice.
    AuthConfirmClickListener dialogClickListener
      = new AuthConfirmClickListener(this, afterDialogRunnable);
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
    if(title != null) {
      alertBuilder.setTitle(title);
    }
    alertBuilder.setMessage(msg)
      .setPositiveButton(R.string.Yes, dialogClickListener)
      .setNegativeButton(R.string.No, dialogClickListener);
    alertBuilder.show();
    return false;
  }
  
  /**
   * @return true if the current account has local changes that were not synchronized
   */
  private boolean hasDirtyNotes() {
    // Any null along the chain, or any exception, reads as no unsynced changes, so a failed check
    // leads logout to the plain confirm message.
    try {
      LoginInfo li = getCurrentSession();
      if (li == null) { return false; }
  
      MealDatabase dao = (MealDatabase)AndroidClientDaoProvider.forAccount(li);
      if (dao == null) {
        return false;
      }
      
      NoteDao noteDao = dao.getAndroidNoteDao();
      if (noteDao == null) {
        return false;
      }
      
      // The iterator from updateIterator is checked first; if it has an element, true is returned
      // without opening the one from createIterator. Each iterator is closed once its hasNext has
      // been read.
      MeasureTask mt = noteDao.updateIterator();
      if (mt == null) {
        return false;
      }
      boolean result = mt.hasNext();
      mt.close();
      if (result) {
        return true;
      }
    
      FetchTask ft = noteDao.createIterator();
      if (ft == null) {
        return false;
      }
      result = ft.hasNext();
      ft.close();
      return result;

    } catch (Exception e) {
      Log.e("AuthenticationActivity", "Error checking if we have dirty notes", e);
      return false;
    }
  }
  
  /**
   * @return The currently active AccountInfo or null if none exists
   */
  private static AccountInfo getCurrentAccount() {
    AccountManager2 am = AccountManager2.getInstance();
    if (am == null)
      return null;
    return am.getActiveAccount();
  }
  
  /**
   * @return The currently active LoginInfo or null if none exists
   */
  private static LoginInfo getCurrentSession() {
    AccountInfo ci = getCurrentAccount();
    return (ci == null) ? null : ci.getLoginInfo();
  }

  private class AuthRetryRunnable implements Runnable {
    private AuthenticationActivity activity = null;
    
    public AuthRetryRunnable(AuthenticationActivity aActivity) {
      if (aActivity == null) { throw new NullPointerException(); }
      activity = aActivity;
    }
      
    /**
     * Runs as the Yes action of the logout confirmation. removeTrackedDialog is reached only if
     * performLogout returns, because a logout that gets as far as reloadApp ends the process.
     */
    public void run() {
      activity.performLogout();
      removeTrackedDialog();
    }
  }

  // Used in onClick for sign_out
  final void confirmLogout() {
    try {
      AuthRetryRunnable authRetryRunnable = new AuthRetryRunnable(this);
      // Example: with one unsynced note, the warning that notes will be lost is shown; with none,
      // or if the check fails, the plain sign-out question is shown.
      int msgId = (hasDirtyNotes()) ? R.string.confirm_logout_lose_notes : R.string.confirm_signout;
      showConfirmDialog(getString(R.string.sign_out), getString(msgId), authRetryRunnable);
    } catch (Exception e) {
      Log.e("AuthenticationActivity", "Error logging out ", e);
    }
    // Logged once the dialog has been shown, before the user answers, and also after a caught
    // failure.
    Log.i("AuthenticationActivity", "Logout request received");
  }

  final void performLogout() {
    // Shown directly rather than tracked, so dismissAllDialogs in onDestroy does not cover it; a
    // completed logout ends it by restarting the process.
    ProgressDialog pd = new ProgressDialog(this);
    pd.setMessage(getString(R.string.signing_out));
    pd.setIndeterminate(true);
    pd.setCancelable(false);
    pd.show();
    
    try {
      // The same service state value is set after a successful sign-in in handleLoginStatus2.
      ServiceStateUtils.setState(this, 2);
      
      AccountManager2 am = AccountManager2.getInstance();
      
      // Cancel any sync in progress, but only for the account being logged out
      LoginInfo li = getCurrentSession();
      try {
        if (li != null) {
          // The cancel request names the account by username and service host; a failure is logged
          // and logout goes on.
          Intent intent = new Intent(AuthenticationActivity.this, FoodSyncService.class);
          intent.setAction("com.evernote.action.CANCEL_SYNC");
          intent.putExtra("com.evernote.extra.sync_primary", true);
          intent.putExtra("com.evernote.extra.username", li.getUsername());
          intent.putExtra("com.evernote.extra.service_host", li.getServiceHost());
          AuthenticationActivity.this.startService(intent);
        }
      } catch (Exception e) {
        Log.e("AuthenticationActivity", "Error cancelling sync", e);
      }

      try {
        if(li != null) {
          // Removal comes after the cancel request has been sent, but startService returns at
          // once, so the sync may still be stopping. A failure is logged and logout continues to
          // clearing preferences.
          am.obliterate(li.getUsername(), li.getServiceHost());
        }
      } catch (Exception e) {
        Log.e("AuthenticationActivity", "Error obliterating Account", e);
      }

      // Preferences are cleared even if removing the account failed; reloadApp then ends the
      // process instead of returning.
      AppPrefs.clearPreferences(this);
      reloadApp();
    } catch (Exception e) {
      Log.e("AuthenticationActivity", "Error logging user out", e);
    }
  }

  // Schedules a restart of FoodActivity and kills the current process.
  private void reloadApp() {
    Log.d("AuthenticationActivity","reloadApp");
    Intent intent = new Intent(AuthenticationActivity.this, FoodActivity.class);

    // The relaunch has to be scheduled through AlarmManager before the kill, since nothing left in
    // this process could start it afterwards. Example: the alarm fires about 500 ms after the
    // current wall-clock time, by which point the process is gone and FoodActivity starts fresh.
    PendingIntent pendingIntent
      = PendingIntent.getActivity(AuthenticationActivity.this,
                          0,
                          intent,
                          Intent.FLAG_ACTIVITY_NEW_TASK);
    AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE); 
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }

  final void handleLoginStatus2(LoginResult loginResult) {
    Log.i("AuthenticationActivity", "handleLoginStatus()::response=" + loginResult);
    // A null result counts as a failure with error code 0, which falls to the default case with
    // errorMessage null; buildDialog then substitutes the generic sign-in issue text.
    if (loginResult == null || !loginResult.success) {
      // The result's own error text stays as the message for any code without its own case below,
      // such as 0 or 5.
      errorMessage = (loginResult == null) ? null : loginResult.error;

      switch((loginResult == null) ? 0 : loginResult.errorCode) {
      case 1:
        errorMessage = getString(R.string.invalid_username);
        // Codes 1 and 2 append a space and the try-again text; the char plus String concatenation
        // yields a String such as the invalid-password text, a space, then please try again.
        errorMessage += ' ' + getString(R.string.please_try_again);
        break;
      case 2:
        errorMessage = getString(R.string.invalid_password);
        errorMessage += ' ' + getString(R.string.please_try_again);
        break;
      case 3:
        errorMessage = getString(R.string.username_deactivated);
        break;
      case 4:
        errorMessage = getString(R.string.too_many_logins);
        break;
      case 6:
        errorMessage = getString(R.string.sign_in_issue);
        break;
      case 7:
        // Code 7 leaves this screen open and starts PasswordExpiredActivity for the host from the
        // bootstrap profile, or the app default when there is none; no error dialog is shown.
        BootstrapProfile serviceProfile = loginManager.getBootstrapProfile();
        String host = (serviceProfile == null) ? com.evernote.config.AppConfig.getInstance().getServiceHost() : serviceProfile.getSettings().getServiceHost();
        Intent intent = new Intent(this, PasswordExpiredActivity.class);
        intent.putExtra("EXTRA_LOGIN_HOST", host);
        intent.putExtra("EXTRA_LOGIN_USERNAME", loginUsername);
        intent.putExtra("EXTRA_FORCE_SHOW", true);
        startActivity(intent);
        return;
        default:
          break;
      }
      
      // errorMessage has to be assigned before dialog 42 is queued, because buildDialog reads the
      // field when it builds the dialog.
      showTrackedDialog(42);
      return;
    }
    
    Log.d("AuthenticationActivity", "LOGIN SUCCESS!!!!!!!!!!!!!");
    // On success, a sync with default settings is started and the screen closes.
    ServiceStateUtils.setState(this, 2);
    SyncUtils.syncWithDefaults(AuthenticationActivity.this);
    finish();
  }
  
  final void signIn() {
    // Without a network, the attempt stops before reading the password and reuses the tracked
    // error dialog 42.
    if(NetworkUtils.isNetworkUnavailable(this)) {
      errorMessage = getString(R.string.network_is_unreachable);
      showTrackedDialog(42);
      return;
    }

    String password = passwordField.getText().toString();

    // Passwords must be 6 to 64 characters inclusive: 5 characters shows the too-short alert, 64
    // passes, 65 shows the too-long alert. Both alerts replace the SYMBOLS_NUMBER placeholder in
    // their string with the limit and return focus to the password field.
    if(password == null || password.length() < 6) {
      String passwTooShortMessage = StringUtils.replaceAll(
        getString(R.string.password_cant_be_lowear_than),
        "SYMBOLS_NUMBER",
        String.valueOf(6));
        
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
      alertBuilder.setMessage(passwTooShortMessage)
                  .setPositiveButton(R.string.ok, null)
                  .show();
      
      passwordField.requestFocus();
    }
    else if(password.length() > 64) {
      String passwTooShortMessage = StringUtils.replaceAll(
        getString(R.string.password_cant_be_longer_than),
        "SYMBOLS_NUMBER",
        String.valueOf(64));
        
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
      alertBuilder.setMessage(passwTooShortMessage)
                  .setPositiveButton(R.string.ok, null)
                  .show();
      
      passwordField.requestFocus();
    }
    else {
      // accountInfo is non-null here because the listeners that reach signIn are bound only in
      // setupViews, which runs only when an account was found.
      showTrackedDialog(41);
      Log.i("AuthenticationActivity", "signIn()::loginInfo=" + accountInfo.getLoginInfo());
      startLoginTask(accountInfo.getLoginInfo(), password);
    }
  }
  
  /**
   * Enabled and focusable are switched together; PasswordKeyListener reads isEnabled to choose
   * between signing in and hiding the keyboard.
   */
  private void setSignInButtonsEnabled(boolean enable) {
    if(enable) {
      signInButton.setEnabled(true);
      signInButton.setFocusable(true);
    } else {
      signInButton.setEnabled(false);
      signInButton.setFocusable(false);
    }
  }
  
  private void startLoginTask(LoginInfo info, String password) {
    // A running task is cancelled before it is replaced, so the field refers to the only live task
    // and onDestroy can cancel it.
    if(loginTask != null) {
      loginTask.cancel(true);
    }
    loginTask = new AuthenticationLoginTask(this, info, password);
    // The task takes no execute parameters; the account and password reach it through its
    // constructor.
    loginTask.execute(new Void[0]);
  }
  
  @Override
  protected final Dialog buildDialog(int id)
  {
    Dialog dialog = null;
    switch(id) {
      // Only ids 41 and 42 are built here; unlike the base method, any other id returns null
      // without an error report.
      case 41:
        dialog = createProgressDialog(getString(R.string.authenticating));
        break;
      
      case 42:
        // A null message, as after a null LoginResult, falls back to the generic sign-in issue
        // text, which stays in errorMessage until it is reassigned.
        if(errorMessage == null) {
          errorMessage =
            getString(R.string.sign_in_issue);
        }
        dialog =
          createAlertDialog(
            getString(R.string.login_error),
            errorMessage,
            getString(R.string.ok)
          );
        break;
      default:
        break;
    }
    
    return dialog;
  }
  
  // classes
  static class AuthenticationPasswordTextWatcher implements TextWatcher {
    /**
     * All three callbacks are empty, so typing in the password field triggers nothing.
     */
    private AuthenticationActivity activity = null;
    
    public AuthenticationPasswordTextWatcher(AuthenticationActivity aActivity) {
      if (aActivity == null) { throw new NullPointerException(); }
      activity = aActivity;
    }
    
    @Override
    public void afterTextChanged(Editable s) {
      
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      
    }
  }
  
  private static class AuthConfirmClickListener implements DialogInterface.OnClickListener {
    private AuthenticationActivity activity = null;
    private Runnable afterDialogRunnable = null;
    
    public AuthConfirmClickListener(AuthenticationActivity aActivity, Runnable runnable) {
      if (aActivity == null) { throw new NullPointerException(); }
      activity = aActivity;
      afterDialogRunnable = runnable;
    }
    
    /**
     * Yes runs the stored action, which may be null; dialog buttons set through the builder
     * dismiss the dialog on their own. No only dismisses.
     */
    public void onClick(DialogInterface dialog, int which) {
      switch(which) {
        case DialogInterface.BUTTON_POSITIVE:
          if(afterDialogRunnable != null) {
            afterDialogRunnable.run();
          }
          break;
        
        case DialogInterface.BUTTON_NEGATIVE:
          dialog.dismiss();
          break;
        
        default:
          break;
      }
    }
  }
  
  private static class AuthenticationDialogClickListener implements DialogInterface.OnClickListener {
    private AuthenticationActivity activity = null;
    
    public AuthenticationDialogClickListener(AuthenticationActivity aActivity) {
      if (aActivity == null) { throw new NullPointerException(); }
      activity = aActivity;
    }
    
    public void onClick(DialogInterface dialog, int which) {
      // Any button only dismisses the login error dialog.
      dialog.dismiss();
    }
  }
  
  private static class AuthenticationCancelListener implements OnCancelListener {
    private AuthenticationActivity activity = null;
    
    public AuthenticationCancelListener(AuthenticationActivity aActivity) {
      if (aActivity == null) { throw new NullPointerException(); }
      activity = aActivity;
    }
    
    /**
     * Cancelling the login error dialog takes no further action.
     */
    public void onCancel(DialogInterface dialog) {
    }
  }
  
  private class AuthButtonClickListener implements View.OnClickListener {
    private AuthenticationActivity activity = null;
    
    public AuthButtonClickListener(AuthenticationActivity aActivity) {
      if (aActivity == null) { throw new NullPointerException(); }
      activity = aActivity;
    }
    
    /**
     * Clicks from views other than the two buttons are ignored.
     */
    public void onClick(View v) {
      if (v.getId() == signOutButton.getId()) {
        confirmLogout();
      } else if (v.getId() == signInButton.getId()) {
        signIn();
      } 
    }
  }
  
  private class AuthEditorActionListener implements TextView.OnEditorActionListener
  {
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean ret = false;
      // Only the Go action is consumed; other IME actions return false and get default handling.
      if(actionId == EditorInfo.IME_ACTION_GO) {
        signIn();
        ret = true;
      }
      return ret;
    }
  }
	
  private class PasswordKeyListener implements View.OnKeyListener {
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Enter is consumed on key-down whether or not a sign-in happens, while the matching key-up
      // returns false. When the sign-in button is disabled, the soft keyboard is hidden instead,
      // and HIDE_IMPLICIT_ONLY leaves a keyboard the user opened explicitly in place.
      if(event.getAction() == KeyEvent.ACTION_DOWN) {
        // Enter button click
        if(keyCode == KeyEvent.KEYCODE_ENTER) {
          if(v == passwordField) {
            if(signInButton.isEnabled()) {
              signIn();
            } else {
              android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    
              imm.toggleSoftInput(android.view.inputmethod.InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
          }
          return true;
        }
      }
      return false;
    }
  }

  private static class UsernameErrorCancelListener implements OnCancelListener {
    private AuthenticationActivity activity = null;
    
    public UsernameErrorCancelListener(AuthenticationActivity aActivity) {
      if (aActivity == null) { throw new NullPointerException(); }
      activity = aActivity;
    }
    
    public void onCancel(DialogInterface dialog) {
      if (activity == null) { throw new NullPointerException(); }
      // Besides dismissing, this queues removal of tracked dialog 41, the sign-in progress
      // spinner.
      dialog.dismiss();
      activity.removeTrackedDialog();
    }
  }
  
  // data members
  private AccountInfo accountInfo;
  /**
   * Holds the latest login task so that startLoginTask and onDestroy can cancel it; onDestroy sets
   * it to null.
   */
  private AsyncTask loginTask;
  
  /**
   * Copied from the launching intent's extras; either one is null when its extra is absent.
   */
  private String loginHost;
  private String loginUsername;
  
  /**
   * Written where a failure is detected and read by buildDialog for dialog 42.
   */
  String errorMessage;
  /**
   * Set in onDestroy after super.onDestroy has already set the base class flag.
   */
  boolean destroyed2;
  
  /**
   * Created in onCreate only when an account was found; handleLoginStatus2 asks it for the
   * bootstrap profile when the password has expired.
   */
  AuthService loginManager;
  
  // The click listener for the sign-in and sign-out buttons
  View.OnClickListener clickListener = new AuthButtonClickListener(this);
  
}
