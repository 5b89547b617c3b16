/*
 * Landing screen of the login flow. It shows a logo chosen by locale and a spinning progress view
 * until bootstrap info is available, then either register and login buttons or an error text with
 * a retry button. Register fetches registration URLs through a RegistrationUrlsTask, which reports
 * back through showWaitDialog, openLogin, startRegistration and showRegistrationError. Dialogs use
 * the activity's tracked ids 121, 122 and 123. The current dialog's id, title and message are kept
 * in fields so that createDialog can build the dialog and onSaveInstanceState can bring it back
 * after recreation.
 */
package com.evernote.ui;

import a.b.b_2;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.client.auth.BootstrapLoginResult;
import com.evernote.client.dao2.BootstrapInfoHelper;
import com.evernote.client.net.NetworkUtils;
import com.evernote.food.R;

import java.util.Locale;

public class LandingFragment extends BaseLoginFragment
{
  /**
   * Package-visible so RegistrationUrlsTask writes to the same logger.
   */
  static final b_2 log = a.b.c.a(LandingFragment.class);
  private ViewGroup rootView;
  /**
   * Package-visible because LandingClickListener hides it when retrying.
   */
  View lowerLayout;
  private Button registerButton;
  private Button loginButton;
  private TextView errorText;
  private Button retryButton;
  private View progressContainer;
  private View progressSpinner;
  private Handler uiHandler = new Handler();
  /**
   * startFadeIn animates only while this is true and clears it on the first fade, so the fade runs
   * at most once.
   */
  private boolean startAnimPending = false;
  /**
   * Together with dialogTitle and dialogType, this describes the tracked dialog last requested:
   * the type is its id (121, 122 or 123), the title is a string resource id, and the message is
   * literal text. Null means unset.
   */
  private String dialogMessage = null;
  private Integer dialogTitle = null;
  private Integer dialogType = null;
  private AsyncTask pendingTask = null;
  /**
   * Only one registration request runs at a time, because fetchRegistrationUrls cancels the
   * previous task before starting a new one.
   */
  private AsyncTask registrationTask = null;
  private View.OnClickListener clickListener = new LandingClickListener(this);

  // Opens the native registration form
  final void startRegistration()
  {
    this.activity.navigateTo(LoginActivity.registrationTag);
  }

  public final int getLayoutResId()
  {
    return 6;
  }

  /**
   * Builds the dialog for a tracked id from the dialog fields; any other id yields null.
   */
  protected final Dialog createDialog(int paramInt)
  {
    Dialog localDialog = null;
    switch (paramInt)
    {
    case 121:
      localDialog = this.activity.createProgressDialog(this.activity.getString(R.string.please_wait));
      break;
    case 122:
      // When no message or title was stored, for example after a restore that saved none, this
      // falls back to the generic can't-register text and the register-error title.
      if (this.dialogMessage == null)
        this.dialogMessage = (this.activity.getString(R.string.cant_register) + " " + getString(R.string.please_try_again_later));
      if (this.dialogTitle == null)
        this.dialogTitle = Integer.valueOf(R.string.register_error);
      localDialog = this.activity.createAlertDialog(this.activity.getString(this.dialogTitle.intValue()), this.dialogMessage, getString(R.string.ok));
      break;
    case 123:
      // Three-button form: OK, plus a settings button that runs AirplaneSettingsRunnable.
      localDialog = this.activity.createThreeButtonDialog(this.activity.getString(R.string.network_issue), this.activity.getString(R.string.turn_off_airplane_mode), this.activity.getString(R.string.ok), this.activity.getString(R.string.airplane_mode_settings), new AirplaneSettingsRunnable(this));
      break;
    default:
      break;
    }
    return localDialog;
  }

  private void showLowerLayout()
  {
    this.lowerLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Returns true only when it started the one-second fade-in, so showBootstrapContent knows
   * whether it still has to make the layout visible itself.
   */
  private boolean startFadeIn()
  {
    boolean bool = false;
    if ((this.startAnimPending) && (this.lowerLayout.getVisibility() != View.VISIBLE))
    {
      this.startAnimPending = false;
      Animation localAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
      localAnimation.setDuration(1000L);
      this.lowerLayout.setVisibility(View.VISIBLE);
      this.lowerLayout.startAnimation(localAnimation);
      bool = true;
    }
    else
    {
      log.a("showStartAnim() returning false");
    }
    return bool;
  }

  /**
   * Returns true when a network is available. Otherwise it removes wait dialog 121, sets the
   * network-issue title, and shows dialog 123 if airplane mode is on or dialog 122 with the
   * unreachable message if not. Callers drop their action when this returns false.
   */
  final boolean checkNetwork()
  {
    boolean bool;
    if (NetworkUtils.isNetworkUnavailable(this.activity))
    {
      this.activity.removeTrackedDialog(121);
      this.dialogTitle = Integer.valueOf(R.string.network_issue);
      if (NetworkUtils.isAirplaneModeOn(this.activity))
      {
        this.dialogType = Integer.valueOf(123);
        // Dialog 123 takes its text from resources, so no message is stored.
        this.dialogMessage = null;
        this.activity.showTrackedDialog(123);
      }
      else
      {
        this.dialogType = Integer.valueOf(122);
        this.dialogMessage = this.activity.getString(R.string.network_is_unreachable);
        this.activity.showTrackedDialog(122);
      }
      bool = false;
    }
    else
    {
      bool = true;
    }
    return bool;
  }

  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    // Request code 2 with RESULT_OK (-1) moves on to login; any other result stays on the landing
    // page.
    if ((paramInt1 == 2) && (-1 == paramInt2) && (this.activity != null))
      this.activity.navigateTo(LoginActivity.loginTag);
  }

  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
  }

  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    // The view is inflated without being attached; the fragment manager adds the returned root.
    this.rootView = ((ViewGroup)paramLayoutInflater.inflate(R.layout.landing_page_fragment, paramViewGroup, false));
    this.lowerLayout = this.rootView.findViewById(R.id.lower_layout);
    this.registerButton = ((Button)this.rootView.findViewById(R.id.register_button));
    this.registerButton.setOnClickListener(this.clickListener);
    this.loginButton = ((Button)this.rootView.findViewById(R.id.login_button));
    this.loginButton.setOnClickListener(this.clickListener);
    this.errorText = ((TextView)this.rootView.findViewById(R.id.error_msg));
    this.retryButton = ((Button)this.rootView.findViewById(R.id.retry_button));
    this.retryButton.setOnClickListener(this.clickListener);
    this.progressContainer = this.rootView.findViewById(R.id.progress_container);
    this.progressSpinner = this.rootView.findViewById(R.id.progress_spinner);
    // Cleared before any restore, so dialog state from a previous view cannot carry over.
    this.dialogMessage = null;
    this.dialogType = null;
    this.dialogTitle = null;
    // Both branches set the same top logo and differ only in the name image; the non-Chinese
    // branch also shows two padding views.
    if (BootstrapInfoHelper.isChineseLocale(Locale.getDefault()))
    {
      ((ImageView)this.rootView.findViewById(R.id.logo_top)).setImageResource(R.drawable.signin_logo);
      ((ImageView)this.rootView.findViewById(R.id.logo_bottom)).setImageResource(R.drawable.signin_name_china);
    }
    else
    {
      this.rootView.findViewById(R.id.intl_padding_1).setVisibility(View.VISIBLE);
      ((ImageView)this.rootView.findViewById(R.id.logo_top)).setImageResource(R.drawable.signin_logo);
      ((ImageView)this.rootView.findViewById(R.id.logo_bottom)).setImageResource(R.drawable.signin_name);
      this.rootView.findViewById(R.id.intl_padding_2).setVisibility(View.VISIBLE);
    }
    // Restores a dialog saved by onSaveInstanceState, using the type key as the marker. The title
    // is optional because it is written only when set.
    if ((paramBundle != null) && (!paramBundle.isEmpty()) && (paramBundle.containsKey("LP_STATE_DIALOG_TYPE")))
    {
      this.dialogMessage = paramBundle.getString("LP_STATE_DIALOG_MSG");
      this.dialogType = Integer.valueOf(paramBundle.getInt("LP_STATE_DIALOG_TYPE"));
      Integer localInteger2;
      if (paramBundle.containsKey("LP_STATE_DIALOG_TITLE"))
        localInteger2 = Integer.valueOf(paramBundle.getInt("LP_STATE_DIALOG_TITLE"));
      else
        localInteger2 = null;
      this.dialogTitle = localInteger2;
      this.activity.showTrackedDialog(this.dialogType.intValue());
    }
    // A successful login result already holds bootstrap info, so the content shows at once;
    // otherwise the spinner runs until showBootstrapContent or showBootstrapError hides it.
    BootstrapLoginResult localBootstrapLoginResult = this.activity.getLoginInfo();
    if ((localBootstrapLoginResult != null) && (localBootstrapLoginResult.success))
      showBootstrapContent(localBootstrapLoginResult.bootstrapInfo);
    else
      showProgress();
    return this.rootView;
  }

  public void onDestroy()
  {
    cancelTasks();
    super.onDestroy();
  }

  public void onPause()
  {
    super.onPause();
  }

  public void onResume()
  {
    super.onResume();
  }

  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    // State is saved only while the dialog is actually showing, so a dismissed dialog does not
    // come back after recreation.
    if ((this.dialogType != null) && (this.activity.isDialogShowing(this.dialogType.intValue())))
    {
      paramBundle.putString("LP_STATE_DIALOG_MSG", this.dialogMessage);
      paramBundle.putInt("LP_STATE_DIALOG_TYPE", this.dialogType.intValue());
      if (this.dialogTitle != null)
        paramBundle.putInt("LP_STATE_DIALOG_TITLE", this.dialogTitle.intValue());
    }
  }

  public void onStop()
  {
    super.onStop();
    // Tasks are cancelled here only when the activity is finishing; a plain stop leaves them
    // running.
    if ((this.activity != null) && (this.activity.isFinishing()))
      cancelTasks();
  }

  /**
   * cancel(true) also interrupts a running background thread. Any exception is ignored so teardown
   * carries on.
   */
  private void cancelTasks()
  {
    try
    {
      if (this.pendingTask != null)
        this.pendingTask.cancel(true);
      if (this.registrationTask != null)
        this.registrationTask.cancel(true);
      return;
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Removes the wait dialog, then shows dialog 122 with the can't-register message only if the
   * network check passes. When offline, checkNetwork's own network dialog is shown instead.
   */
  final void showRegistrationError()
  {
    log.a("showError()");
    if (this.activity != null)
    {
      this.activity.removeTrackedDialog(121);
      if (checkNetwork())
      {
        this.dialogTitle = Integer.valueOf(R.string.register_error);
        this.dialogMessage = (this.activity.getString(R.string.cant_register) + " " + this.activity.getString(R.string.please_try_again_later));
        this.dialogType = Integer.valueOf(122);
        this.activity.showTrackedDialog(122);
      }
    }
  }

  final void openLogin()
  {
    this.activity.navigateTo(LoginActivity.loginTag);
  }

  final void showWaitDialog()
  {
    // The type is recorded before showing so onSaveInstanceState can keep the wait dialog across
    // recreation; title and message are cleared because dialog 121 uses neither.
    this.dialogType = Integer.valueOf(121);
    this.dialogMessage = null;
    this.dialogTitle = null;
    if (this.activity != null)
      this.activity.showTrackedDialog(121);
  }

  public final void onEventReceived(BootstrapInfo paramBootstrapInfo)
  {
    log.a("bootstrapInfoReceived");
    showBootstrapContent(paramBootstrapInfo);
  }

  /**
   * A null info is ignored, which leaves the current progress or error state on screen.
   */
  private void showBootstrapContent(BootstrapInfo paramBootstrapInfo)
  {
    if (paramBootstrapInfo != null)
    {
      hideProgress();
      this.registerButton.setVisibility(View.VISIBLE);
      this.loginButton.setVisibility(View.VISIBLE);
      this.errorText.setVisibility(View.GONE);
      this.retryButton.setVisibility(View.GONE);
      if (!startFadeIn())
        showLowerLayout();
    }
  }

  /**
   * Switches to the error state. Retry in LandingClickListener undoes it by hiding the lower
   * layout and restarting the login task.
   */
  public final void showBootstrapError(String paramString)
  {
    log.a("showBootstrapError() error=" + paramString);
    hideProgress();
    this.registerButton.setVisibility(View.GONE);
    this.loginButton.setVisibility(View.GONE);
    this.lowerLayout.setVisibility(View.VISIBLE);
    this.errorText.setText(paramString);
    this.errorText.setVisibility(View.VISIBLE);
    this.retryButton.setVisibility(View.VISIBLE);
  }

  final void showProgress()
  {
    this.progressContainer.setVisibility(View.VISIBLE);
    // Spins around the view's own centre (type 1 is RELATIVE_TO_SELF, pivot 0.5, 0.5) once per
    // second, repeating without end (-1) until hideProgress clears it.
    RotateAnimation localRotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
    localRotateAnimation.setDuration(1000L);
    localRotateAnimation.setRepeatCount(-1);
    localRotateAnimation.setInterpolator(new LinearInterpolator());
    this.progressSpinner.startAnimation(localRotateAnimation);
  }

  private void hideProgress()
  {
    this.progressContainer.setVisibility(View.GONE);
    this.progressSpinner.setAnimation(null);
  }

  final void fetchRegistrationUrls()
  {
    // The older request is cancelled, so only the newest task's result is acted on.
    if (this.registrationTask != null)
      this.registrationTask.cancel(true);
    this.registrationTask = new RegistrationUrlsTask(this);
    this.registrationTask.execute(new Void[0]);
  }
}
