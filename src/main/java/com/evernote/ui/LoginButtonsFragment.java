/*
 * Drives the login panel from bootstrap and account data. onCreateView finds every control, wires
 * one click listener to three buttons and starts the progress spinner. handleBootstrapInfo then
 * stores the profile count and starts LoadAccountsTask, and account ids passed to handleAccountIds
 * go to setAccounts. setLoginControlsVisible lays out controls for the current loginState. The
 * button handlers route to registration, LoginActivity or account creation only after
 * checkNetworkAvailable passes. Error dialogs share the errorTitleRes, errorMessage and errorCode
 * fields with createDialog, which fills in defaults for id 362.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.net.NetworkUtils;
import com.evernote.util.DeviceUtils;
import com.evernote.util.UrlUtils;

import java.util.UUID;

/**
 * Login and sign-up panel. Which controls show, and what the two buttons do, depends on loginState
 * (GettingStarted, SignIn or CreateAccountOrSignIn). Unknown shows no state-specific controls and
 * makes both buttons do nothing.
 */
public class LoginButtonsFragment extends DeleteRecipeTask {
    /**
     * Root of the inflated panel. It is null until onCreateView, and handleBootstrapInfo checks it
     * before doing anything.
     */
    protected ViewGroup rootView;
    /**
     * The part of the panel that playStartAnimation fades in. setLoginControlsVisible and
     * showLowerLayout force it visible without animating.
     */
    View lowerLayout;
    private Button primaryButton;
    private TextView secondaryButton;
    TextView errorText;
    private View progressContainer;
    private View progressSpinner;
    Spinner accountsSpinner;
    private TextView createAccountText;
    private TextView disclaimerText;
    private TextView serviceText;
    private TextView switchServiceText;
    private View switchServiceButton;
    Button retryButton;
    /**
     * Request flag for playStartAnimation, which plays only while the flag is true and clears it
     * before animating.
     */
    private boolean startAnimPending;
    /**
     * Bootstrap profile count stored by handleBootstrapInfo. A value above 1 shows the
     * switch-service controls in the SignIn state, and it is 0 until bootstrap info arrives.
     */
    private int accountCount;
    /**
     * The current account loader, kept so that a new load can cancel it.
     */
    AsyncTask loadAccountsTask;
    /**
     * Chooses labels and actions in setLoginControlsVisible, handleAccountSelection and the two
     * button handlers.
     */
    LoginState loginState;
    /**
     * The last dialog that showLoginDialog showed successfully under the tag LoginDialog.
     */
    protected DialogFragment loginDialog;
    /**
     * Random UUID string created lazily by getSessionId.
     */
    private String sessionId;
    private View.OnClickListener clickListener;

    /**
     * State starts as Unknown, so the switches below fall to default until it is set. One listener
     * instance is shared by the primary, secondary and retry buttons.
     */
    public LoginButtonsFragment() {
        this.loginState = LoginState.Unknown;
        this.loginDialog = null;
        this.startAnimPending = false;
        this.createAccountText = null;
        this.disclaimerText = null;
        this.clickListener = new ButtonClickListener(this);
        this.sessionId = null;
    }

    // Lets AccountSpinnerListener reach the private selection handler.
    static void access$1700(LoginButtonsFragment fragment, int position) {
        fragment.handleAccountSelection(position);
    }

    @Override
    public final int getTaskId() {
        return 18;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The dark item layout is used only when the host activity is a DarkActivity.
     */
    protected final int getSpinnerLayoutRes() {
        return this.activity instanceof DarkActivity?com.evernote.food.R.layout.spinner_item_dark:com.evernote.food.R.layout.spinner_item;
    }

    /**
     * Uses the same DarkActivity test as getSpinnerLayoutRes to pick the button layout. The method
     * is not final, so a subclass can supply another layout.
     */
    protected int getButtonsLayoutRes() {
        return this.activity instanceof DarkActivity?com.evernote.food.R.layout.login_activity_buttons2:com.evernote.food.R.layout.login_buttons2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super.onCreateView is ignored, and the panel is inflated here
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        this.rootView = (ViewGroup)inflater.inflate(this.getButtonsLayoutRes(), container, false);
        // Every lookup here except serviceText is used later without a null check, so the layout
        // must provide those ids.
        this.lowerLayout = this.rootView.findViewById(com.evernote.food.R.id.lower_layout);
        this.primaryButton = (Button)this.rootView.findViewById(com.evernote.food.R.id.button1);
        this.primaryButton.setOnClickListener(this.clickListener);
        this.secondaryButton = (TextView)this.rootView.findViewById(com.evernote.food.R.id.button2);
        this.secondaryButton.setOnClickListener(this.clickListener);
        this.errorText = (TextView)this.rootView.findViewById(com.evernote.food.R.id.error_msg);
        this.retryButton = (Button)this.rootView.findViewById(com.evernote.food.R.id.retry_button);
        this.retryButton.setOnClickListener(this.clickListener);
        this.progressContainer = this.rootView.findViewById(com.evernote.food.R.id.progress_container);
        this.progressSpinner = this.rootView.findViewById(com.evernote.food.R.id.progress_spinner);
        this.accountsSpinner = (Spinner)this.rootView.findViewById(com.evernote.food.R.id.accounts_spinner);
        this.accountsSpinner.setOnItemSelectedListener(new AccountSpinnerListener(this));
        this.createAccountText = (TextView)this.rootView.findViewById(com.evernote.food.R.id.signin_or_create_account_text);
        this.disclaimerText = (TextView)this.rootView.findViewById(com.evernote.food.R.id.disclaimer);
        this.serviceText = (TextView)this.rootView.findViewById(com.evernote.food.R.id.service_text);
        this.switchServiceText = (TextView)this.rootView.findViewById(com.evernote.food.R.id.switch_service_text);
        this.switchServiceButton = this.rootView.findViewById(com.evernote.food.R.id.switch_service_button);
        // SwitchServiceListener handles taps, and updateServiceText sets the label inside this
        // button.
        this.switchServiceButton.setOnClickListener(new SwitchServiceListener(this));
        // Error fields are cleared so that createDialog(362) falls back to the default
        // register-error title and message, not ones left from an earlier view.
        this.errorMessage = null;
        this.errorCode = null;
        this.errorTitleRes = null;
        // The panel is hidden when an account already exists. The progress spinner starts in every
        // case and stays until setProgressVisible(false), for example when bootstrap info comes
        // back null.
        this.updateLoginVisibility();
        this.setProgressVisible(true);
        return this.rootView;
    }

    /**
     * The last spinner entry is an action, not an account. With 3 entries, position 2 triggers it.
     * Selection is reset to the first entry so the action never stays selected and can be picked
     * again. An empty adapter gives -1, which no position matches.
     */
    private void handleAccountSelection(int position) {
        if(position == this.accountsSpinner.getAdapter().getCount() - 1) {
            this.accountsSpinner.setSelection(0);
            // Only GettingStarted and SignIn give the last entry an action. In other states
            // picking it only resets the selection.
            switch(this.loginState) {
            case GettingStarted:
                this.startRegistration();
                break;
            case SignIn:
                // Passing false clears the stored attempted user and password, so the login screen
                // opens empty.
                this.startLoginActivity(false);
                break;
            default:
                break;
            }
        }

    }

    /**
     * Any running load is cancelled first, so at most one LoadAccountsTask is active.
     */
    private void startLoadAccountsTask() {
        if(this.loadAccountsTask != null) {
            // cancel(true) may interrupt the old task's worker thread, and a cancelled AsyncTask
            // does not deliver onPostExecute, so its results are dropped.
            this.loadAccountsTask.cancel(true);
        }

        this.loadAccountsTask = new LoadAccountsTask(this);
        // The new task runs on the platform's default AsyncTask executor.
        this.loadAccountsTask.execute(new Void[0]);
        Log.d("LoginButtonsFragment", "started loadAccountsTask");
    }

    protected final void updateDisclaimer() {
        Log.i("LoginButtonsFragment", "updateDisclaimer");
        // The value read is passed straight back to setCurrentService, null included, before the
        // null check below.
        BootstrapProfile currentService = this.accountInfoStore.getCurrentService();
        this.accountInfoStore.setCurrentService(currentService);
        // With no current service the disclaimer is left as it was.
        if(currentService != null) {
            String serviceUrl = currentService.getSettings().getServiceHost();
            String termsLink = "<a href=\"" + UrlUtils.getTermsOfServiceUrl(serviceUrl) + "\">";
            String privacyLink = "<a href=\"" + UrlUtils.getPrivacyPolicyUrl(serviceUrl) + "\">";
            // LinkMovementMethod is needed for the anchors from Html.fromHtml to respond to taps.
            this.disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
            // The format resource must take four arguments in this order: terms open tag, close,
            // privacy open tag, close.
            String disclaimerText = String.format(this.activity.getString(com.evernote.food.R.string.get_started_disclaimer), new Object[]{termsLink, "</a>", privacyLink, "</a>"});
            // Html.fromHtml turns the two anchors into link spans whose targets are the terms and
            // privacy URLs.
            this.disclaimerText.setText(Html.fromHtml(disclaimerText));
            // Links are drawn in the normal text colour instead of the default link colour.
            this.disclaimerText.setLinkTextColor(this.disclaimerText.getTextColors().getDefaultColor());
        }

    }

    /**
     * The China service is matched first by the exact name "Evernote-China". Otherwise the label
     * depends on isInternational(). Only the plain "Evernote" case keeps the hard-coded English
     * "Switch to %s" format. With no current service, both texts are left unchanged.
     */
    final void updateServiceText() {
        String currentServiceFormat = this.activity.getString(com.evernote.food.R.string.current_service);
        String currentService = null;
        String alternateService = null;
        // Default label format, replaced by the switch_to resource in the China and international
        // branches.
        String switchToFormat = "Switch to %s";
        BootstrapProfile currentServiceInfo = this.accountInfoStore.getCurrentService();
        if(currentServiceInfo != null) {
            // Example: for a service named Evernote-China, serviceText shows current_service
            // formatted with the first name, and the switch label is switch_to formatted with
            // Evernote International, then upper-cased.
            if("Evernote-China".equals(currentServiceInfo.getName())) {
                currentService = "印象笔记";
                alternateService = "Evernote International";
                switchToFormat = this.activity.getString(com.evernote.food.R.string.switch_to);
            } else if(this.isInternational()) {
                currentService = "Evernote International";
                alternateService = "印象笔记";
                switchToFormat = this.activity.getString(com.evernote.food.R.string.switch_to);
            } else {
                currentService = "Evernote";
                alternateService = "印象笔记";
            }

            // serviceText can be absent from the layout, so it is null-checked. switchServiceText
            // is not.
            if(this.serviceText != null) {
                this.serviceText.setText(String.format(currentServiceFormat, new Object[]{currentService}));
            }

            // The whole label is upper-cased, then underlined from index 0 to its full length.
            String switchToButtonText = String.format(switchToFormat, new Object[]{alternateService}).toUpperCase();
            SpannableString text = new SpannableString(switchToButtonText);
            text.setSpan(new UnderlineSpan(), 0, switchToButtonText.length(), 0);
            this.switchServiceText.setText(text);
        }

    }

    /**
     * Called from onCreateView, onResume and handleBackPressed, so returning to the fragment hides
     * the panel again once a current account exists.
     */
    protected final void updateLoginVisibility() {
        // Any current account hides the whole panel and leaves progress shown.
        boolean isSyncing = AccountManager2.getInstance().getCurrentAccount() != null;
        if(isSyncing) {
            this.rootView.setVisibility(View.GONE);
            // Each pass through this branch, for example on every onResume, starts a new rotation
            // on the spinner.
            this.setProgressVisible(true);
        } else {
            // This branch leaves progress alone, so the spinner keeps whatever state it had.
            this.rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateLoginVisibility();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("LoginButtonsFragment", "onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LoginButtonsFragment", "onDestroy()");
    }

    @Override
    public final void showNetworkError() {
        // Does nothing once detached. The text is chosen here and the view update is posted with
        // runOnUiThread, so it runs on the UI thread whichever thread calls this.
        if(!this.detached) {
            // Example: with no network the text is contacting_server_failed_network, and with a
            // network present it is contacting_server_failed.
            String s = NetworkUtils.isNetworkUnavailable(this.activity)?this.getString(com.evernote.food.R.string.contacting_server_failed_network):this.getString(com.evernote.food.R.string.contacting_server_failed);
            this.activity.runOnUiThread(new NetworkErrorRunnable(this, s));
        }
    }

    /**
     * 0 is View.VISIBLE and 8 is View.GONE. lowerLayout is always shown. The disclaimer,
     * switch-service button and service text are first reset to GONE, then re-shown only by the
     * state that uses them.
     */
    final void setLoginControlsVisible(boolean makeVisible) {
        // Example: passing false hides the spinner, both buttons and createAccountText but still
        // shows lowerLayout, which also makes a later playStartAnimation skip.
        int modifier = makeVisible?0:8;
        this.accountsSpinner.setVisibility(modifier);
        this.primaryButton.setVisibility(modifier);
        this.secondaryButton.setVisibility(modifier);
        // Gives the link-styled secondary text the normal text colour.
        this.secondaryButton.setLinkTextColor(this.secondaryButton.getTextColors().getDefaultColor());
        this.createAccountText.setVisibility(modifier);
        this.lowerLayout.setVisibility(View.VISIBLE);
        this.disclaimerText.setVisibility(View.GONE);
        this.switchServiceButton.setVisibility(View.GONE);
        if(this.serviceText != null) {
            this.serviceText.setVisibility(View.GONE);
        }

        // After the shared reset each state sets its own labels. In Unknown only the reset
        // applies, so the buttons keep their earlier text.
        switch(this.loginState) {
            case GettingStarted:
                // GettingStarted is the only state that can show the disclaimer.
                this.disclaimerText.setVisibility(modifier);
                this.createAccountText.setText(com.evernote.food.R.string.create_account_using);
                this.primaryButton.setText(this.activity.getString(com.evernote.food.R.string.get_started));
                // The label is wrapped in a dummy link only for its look. Taps go through
                // clickListener, not the href.
                String alreadyHaveAccount = "<a href='#'>" + this.activity.getString(com.evernote.food.R.string.sign_in) + "</a>";
                this.secondaryButton.setText(Html.fromHtml(alreadyHaveAccount));
                break;
            case SignIn:
                // The switch-service option appears only when the bootstrap profile count is above
                // 1.
                if(this.accountCount > 1) {
                    this.switchServiceButton.setVisibility(modifier);
                    if(this.serviceText != null) {
                        this.serviceText.setVisibility(modifier);
                    }
                } else {
                    // This repeats the earlier GONE reset, so with one profile or none the switch
                    // controls stay hidden.
                    this.switchServiceButton.setVisibility(View.GONE);
                    if(this.serviceText != null) {
                        this.serviceText.setVisibility(View.GONE);
                    }
                }

                this.createAccountText.setText(this.activity.getString(com.evernote.food.R.string.sign_in_using));
                this.primaryButton.setText(com.evernote.food.R.string.sign_in);
                String createAnAccount = "<a href='#'>" + this.activity.getString(com.evernote.food.R.string.create_an_account) + "</a>";
                this.secondaryButton.setText(Html.fromHtml(createAnAccount));
                break;
            case CreateAccountOrSignIn:
                // This state hides the account spinner even when makeVisible is true.
                this.accountsSpinner.setVisibility(View.GONE);
                this.createAccountText.setText(this.activity.getString(com.evernote.food.R.string.sign_in_or_create_account));
                this.primaryButton.setText(this.activity.getString(com.evernote.food.R.string.create_an_account));
                String alreadyHaveAccount2 = "<a href='#'>" + this.activity.getString(com.evernote.food.R.string.sign_in) + "</a>";
                this.secondaryButton.setText(Html.fromHtml(alreadyHaveAccount2));
                break;
            default:
                break;
        }

    }

    /**
     * Shows the lower layout without animating. A later playStartAnimation then returns false
     * because the layout is already visible.
     */
    final void showLowerLayout() {
        this.lowerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Plays at most once per pending request, because the flag is cleared before animating. It is
     * skipped when lowerLayout is already visible (0). Returns whether it played.
     */
    final boolean playStartAnimation() {
        boolean playedAnimation = false;
        // Example: with the flag set and lowerLayout GONE, the call plays the fade and returns
        // true, and a second call returns false.
        if(this.startAnimPending && this.lowerLayout.getVisibility() != View.VISIBLE) {
            this.startAnimPending = false;
            // The duration defined by the fade_in resource is replaced with 1000 ms.
            Animation animation = AnimationUtils.loadAnimation(this.activity, com.evernote.food.R.anim.fade_in);
            animation.setDuration(1000L);
            this.lowerLayout.setVisibility(View.VISIBLE);
            this.lowerLayout.startAnimation(animation);
            playedAnimation = true;
        } else {
            Log.d("LoginButtonsFragment", "showStartAnim() returning false");
        }

        return playedAnimation;
    }

    @Override
    protected void handleBackPressed() {
        // Panel visibility is refreshed before the back press is possibly handed on.
        this.updateLoginVisibility();
        // Orientation 2 is landscape. On a tablet in landscape the back press is not forwarded to
        // the activity.
        if(!DeviceUtils.isTablet(this.activity) || this.activity.getResources().getConfiguration().orientation != 2) {
            this.activity.onBackPressed();
        }

    }

    /**
     * Ids 61 and 361 both give a non-cancelable "please wait" dialog. Id 362 uses errorTitleRes
     * and errorMessage when set, and stores defaults in them when not. Id 363 offers airplane-mode
     * settings. Any other id returns null.
     */
    @Override
    public final Dialog createDialog(int id) {
        Dialog dialog = null;
        String twoButtons;
        switch(id) {
            case 61:
                twoButtons = this.activity.getString(com.evernote.food.R.string.please_wait);
                // Both ids get the same non-cancelable please-wait dialog, so callers may use
                // either.
                dialog = this.activity.createProgressDialog(twoButtons, false);
                break;
            case 361:
                twoButtons = this.activity.getString(com.evernote.food.R.string.please_wait);
                dialog = this.activity.createProgressDialog(twoButtons, false);
                break;
            case 362:
                // The defaults written here stay in the fields, so later dialogs reuse them until
                // onCreateView or setUrlsProgressVisible(true) clears them. The default message
                // joins cant_register and please_try_again_later with a space, the same text
                // setRegisterError builds.
                if(this.errorMessage == null) {
                    this.errorMessage = this.activity.getString(com.evernote.food.R.string.cant_register) + " " + this.getString(com.evernote.food.R.string.please_try_again_later);
                }

                if(this.errorTitleRes == null) {
                    this.errorTitleRes = Integer.valueOf(com.evernote.food.R.string.register_error);
                }

                // The title resource id is turned into text here, and false is passed together
                // with the OK label.
                dialog = this.activity.createMessageDialog(this.activity.getString(this.errorTitleRes.intValue()), this.errorMessage, this.getString(com.evernote.food.R.string.ok), false);
                break;
            case 363:
                // Dialog 363 never reads errorMessage, which checkNetworkAvailable clears before
                // showing it.
                String message = this.activity.getString(com.evernote.food.R.string.turn_off_airplane_mode);
                String negButton = this.activity.getString(com.evernote.food.R.string.ok);
                String posButton = this.activity.getString(com.evernote.food.R.string.airplane_mode_settings);
                dialog = this.activity.createTwoButtonDialog(this.activity.getString(com.evernote.food.R.string.network_issue), message, negButton, posButton, new AirplaneModeListener(this));
                break;
            default:
                break;
        }

        return dialog;
    }

    @Override
    protected final void handleBootstrapInfo(BootstrapInfo bootstrapInfo) {
        // Ignored when detached or before the view exists.
        if(!this.detached && this.rootView != null) {
            Log.d("LoginButtonsFragment", "handleBootstrapInfo invoked");
            if(bootstrapInfo != null) {
                // The profile count drives the switch-service rule in setLoginControlsVisible.
                this.accountCount = bootstrapInfo.getProfilesSize();
                // Progress is not hidden here, so the spinner keeps turning while accounts load.
                this.startLoadAccountsTask();
            } else {
                // Null bootstrap info stops the spinner without loading accounts, and accountCount
                // keeps its earlier value.
                this.setProgressVisible(false);
            }

        }
    }

    @Override
    protected final void startRegistration() {
        Intent intent = new Intent();
        intent.setClass(this.activity, LoginActivity.class);
        // The StartFragment extra is Registration here and Login in startLoginActivity, and the
        // request codes differ as well: 1 here and 0 there.
        intent.putExtra("StartFragment", "Registration");
        // Request code 1 is the only code that onActivityResult acts on.
        this.startActivityForResult(intent, 1);
    }

    /**
     * For sign-in, the selected spinner entry is stored as the attempted user. Otherwise the
     * stored user and password are cleared so the login screen starts empty. commit() writes
     * synchronously, before LoginActivity starts.
     */
    private void startLoginActivity(boolean isSignIn) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = this.activity.getSharedPreferences("LOGIN_PREF", 0);
        if(isSignIn) {
            // Spinner items must be Strings, or this cast throws ClassCastException.
            String editor = (String)this.accountsSpinner.getSelectedItem();
            prefs.edit().putString("PREF_ATTEMPTED_USER_ID", editor).commit();
        } else {
            SharedPreferences.Editor editor1 = prefs.edit();
            editor1.remove("PREF_ATTEMPTED_USER_ID");
            editor1.remove("PREF_ATTEMPTED_PASSWORD");
            editor1.commit();
        }

        Intent intent = new Intent();
        intent.setClass(this.activity, LoginActivity.class);
        intent.putExtra("StartFragment", "Login");
        // Request code 0 is ignored by onActivityResult, so returning from the login screen
        // triggers nothing here.
        this.startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs even when the fragment is detached.
        super.onActivityResult(requestCode, resultCode, data);
        if(!this.detached) {
            if(requestCode == 1) {
                // If the activity reference was lost, it is re-read from the fragment before use.
                if(this.activity == null) {
                    Log.e("LoginButtonsFragment", "onActivityResult came back with a null activity");
                    // getActivity() can also return null, and the checks below handle that case.
                    this.activity = (FoodSherlockFragmentActivity)this.getActivity();
                }

                // Nothing happens without a root view. With an activity, the result is handled
                // like a back press, and without one the panel is hidden.
                if(this.findRootView() != null) {
                    if(this.activity != null) {
                        // This re-checks the current account and may forward the press to the
                        // activity's onBackPressed.
                        this.handleBackPressed();
                    } else if(this.rootView != null) {
                        this.rootView.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    /**
     * No-op before the view exists. Showing starts an endless 1-second linear turn about the
     * spinner's centre (RELATIVE_TO_SELF 0.5, 0.5). Each call with true starts a new animation.
     */
    @Override
    protected final void setProgressVisible(boolean visible) {
        if(this.progressContainer != null) {
            if(visible) {
                this.progressContainer.setVisibility(View.VISIBLE);
                RotateAnimation anim = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
                anim.setDuration(1000L);
                // -1 is Animation.INFINITE, so the rotation ends only through
                // setProgressVisible(false).
                anim.setRepeatCount(-1);
                anim.setInterpolator(new LinearInterpolator());
                this.progressSpinner.startAnimation(anim);
            } else {
                this.progressContainer.setVisibility(View.GONE);
                // Clearing the animation detaches the running rotation along with hiding the
                // container.
                this.progressSpinner.setAnimation(null);
            }
        }

    }

    /**
     * setProgressShown and setSpinnerVisible both delegate to setProgressVisible, so every
     * progress request drives the same spinner view.
     */
    @Override
    protected final void setProgressShown(boolean shown) {
        this.setProgressVisible(shown);
    }

    @Override
    protected final void setSpinnerVisible(boolean visible) {
        this.setProgressVisible(visible);
    }

    @Override
    protected final String getSelectedAccountName() {
        // getSelectedItem() is null when nothing is selected, and toString() then throws
        // NullPointerException.
        return this.accountsSpinner.getSelectedItem().toString();
    }

    @Override
    protected final String getPreselectedUser() {
        // This panel never preselects a user.
        return null;
    }

    @Override
    protected final void setRegisterError() {
        // The short-circuit order matters: the network check, which can show its own dialog, runs
        // only with an activity and phase 2. With no network, that dialog is shown and the
        // register error is not set.
        if(this.activity != null && this.phase == 2 && this.checkNetworkAvailable()) {
            this.errorTitleRes = Integer.valueOf(com.evernote.food.R.string.register_error);
            this.errorMessage = this.activity.getString(com.evernote.food.R.string.cant_register) + " " + this.activity.getString(com.evernote.food.R.string.please_try_again_later);
            // Code 362 pairs with createDialog(362), which reads the title and message set just
            // above.
            this.errorCode = Integer.valueOf(362);
        }

    }

    private void showRegisterErrorDialog() {
        // The dialog is built from the current error fields before it is wrapped, so callers must
        // set those fields first.
        FragmentDialog dialog = FragmentDialog.newInstance(this.createDialog(362));
        this.showLoginDialog(dialog);
    }

    /**
     * Returns false and also shows a dialog as a side effect. In airplane mode it shows dialog 363
     * with no message. Otherwise it shows dialog 362 with the "network is unreachable" text.
     */
    @Override
    protected final boolean checkNetworkAvailable() {
        boolean result = true;
        // Example: with no network and airplane mode on, the result is title network_issue, code
        // 363 and dialog 363. With no network and airplane mode off, it is code 362 with the
        // network_is_unreachable message.
        if(NetworkUtils.isNetworkUnavailable(this.activity)) {
            result = false;
            // Both failure branches share the network_issue title.
            this.errorTitleRes = Integer.valueOf(com.evernote.food.R.string.network_issue);
            if(NetworkUtils.isAirplaneModeOn(this.activity)) {
                this.errorCode = Integer.valueOf(363);
                // Clearing the message means a later createDialog(362) builds its default
                // cant_register text, while the network_issue title stays.
                this.errorMessage = null;
                // Dialogs go through showLoginDialog, so nothing appears while phase is 0 or less,
                // yet false is still returned.
                FragmentDialog dialog = FragmentDialog.newInstance(this.createDialog(363));
                this.showLoginDialog(dialog);
            } else {
                this.errorCode = Integer.valueOf(362);
                this.errorMessage = this.activity.getString(com.evernote.food.R.string.network_is_unreachable);
                this.showRegisterErrorDialog();
            }
        }

        return result;
    }

    @Override
    protected final void setUrlsProgressVisible(boolean visible) {
        Log.i("LoginButtonsFragment", "setGetUrlsProgressVisibility() visible=" + visible);
        if(visible) {
            // Clearing these makes the next createDialog(362) fall back to its defaults.
            this.errorMessage = null;
            this.errorTitleRes = null;
            FragmentDialog.newInstance(this.activity.createProgressDialog(this.activity.getString(com.evernote.food.R.string.please_wait), true)).setCallback(new ProgressCallback(this));
            this.setProgressVisible(true);
        } else {
            this.setProgressVisible(false);
        }

    }

    private void showLoginDialog(DialogFragment dialog) {
        // Nothing is shown while phase is 0 or less. Any dialog already tagged "LoginDialog" is
        // removed in the same transaction, so at most one is on screen.
        if(this.phase > 0) {
            try {
                FragmentManager joinRegistrationManager = this.getFragmentManager();
                FragmentTransaction joinRegistrationTransaction = joinRegistrationManager.beginTransaction();
                Fragment joinRegistrationFragment = joinRegistrationManager.findFragmentByTag("LoginDialog");
                if(joinRegistrationFragment != null) {
                    joinRegistrationTransaction.remove(joinRegistrationFragment);
                }

                // DialogFragment.show with a transaction commits that transaction itself, so no
                // separate commit is needed.
                dialog.show(joinRegistrationTransaction, "LoginDialog");
                // loginDialog changes only when show succeeds. Exceptions are logged and dropped.
                this.loginDialog = dialog;
            } catch (Exception exception) {
                Log.e("LoginButtonsFragment", "Error showing dialog", exception);
            }
        }

    }

    @Override
    public final void handleAccountIds(int[] accountIds) {
        // Null or empty ids both pass null to setAccounts, never an empty list.
        this.setAccounts(accountIds != null && accountIds.length > 0 ? AccountHelper.findAccounts(this.activity, accountIds) : null);
    }

    @Override
    protected final void onAuthCompleted(String result, String username, String authToken) {
    }

    @Override
    protected final String getSessionId() {
        // Created on first use and reused for this instance's lifetime. It is not saved in the
        // instance state.
        if(this.sessionId == null) {
            this.sessionId = UUID.randomUUID().toString();
        }

        return this.sessionId;
    }

    /**
     * Each state maps to one action. SignIn passes true, so the selected spinner entry is stored
     * as the attempted user before LoginActivity starts.
     */
    final void handleGettingStartedOrSignIn() {
        // With no network, the check shows its own dialog and no action runs.
        if(this.checkNetworkAvailable()) {
            switch(this.loginState) {
            case GettingStarted:
                this.getStarted();
                break;
            case SignIn:
                this.startLoginActivity(true);
                break;
            case CreateAccountOrSignIn:
                this.createAccount();
                break;
            default:
                break;
            }
        }

    }

    final void handleSecondaryAction() {
        // Secondary action: sign in without a preset user, or create an account when the state is
        // SignIn.
        if(this.checkNetworkAvailable()) {
            // GettingStarted and CreateAccountOrSignIn both open the empty login screen, and only
            // SignIn creates an account.
            switch(this.loginState) {
            case GettingStarted:
                // Passing false clears the stored attempted user and password first.
                this.startLoginActivity(false);
                break;
            case SignIn:
                this.createAccount();
                break;
            case CreateAccountOrSignIn:
                this.startLoginActivity(false);
                break;
            default:
                break;
            }
        }

    }

    /**
     * Covers the primary and secondary buttons, the account spinner, the switch-service button and
     * the disclaimer. retryButton and errorText are left as they are.
     */
    @Override
    protected final void setControlsEnabled(boolean enabled) {
        this.primaryButton.setEnabled(enabled);
        this.secondaryButton.setEnabled(enabled);
        this.accountsSpinner.setEnabled(enabled);
        this.switchServiceButton.setEnabled(enabled);
        this.disclaimerText.setEnabled(enabled);
    }
}
