/*
 * Drives the sign-in screen: it inflates the form, restores saved credentials and any dialog that
 * was showing, validates input, and runs a LoginTask whose result either selects an error dialog
 * or ends the activity. The listener classes hold this fragment and call signIn or switchService,
 * or set inputValid, which gates whether signIn starts a login. Dialogs are shown by id through
 * the activity and built in createDialog. pendingDialog and dialogMessage record the current
 * dialog so it can be rebuilt, saved in onSaveInstanceState, or deferred to onResume when a result
 * arrives while paused. Bootstrap info, taken from the activity or delivered through
 * onEventReceived, decides whether the service-switch controls appear and what the service labels
 * read.
 */
package com.evernote.ui;

import a.b.b_2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.BootstrapLoginResult;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.net.NetworkUtils;
import com.evernote.food.R;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.ui.food.StateFlags;

public class LoginFragment extends BaseLoginFragment
{

    static final b_2 LOG = a.b.c.a(LoginFragment.class);
    /**
     * Message text for dialogs 42 and 45. It must be set before the dialog is shown because
     * createDialog reads it, and onSaveInstanceState saves it with the dialog id.
     */
    private String dialogMessage;
    private View switchServiceButton;

    EditText usernameField;
    EditText passwordField;

    /**
     * Written by the text watchers and by createLoginView for saved credentials. signIn calls
     * login only while this is true.
     */
    private boolean inputValid;

    AuthService serviceClient;

    private Button signInButton;

    private TextView forgotPasswordText;

    /**
     * LoginTask.onPreExecute calls setReady(true) and handleLoginResponse calls setReady(false).
     * onResume checks isReady to decide whether dialog 41 may stay up.
     */
    StateFlags loginSession = StateFlags.getInstance();

    private TextView signInLabel;

    private TextView serviceText;
    private TextView switchServiceText;

    /**
     * True between onResume and onPause. Result handling shows a dialog at once only while this is
     * set and otherwise defers it to onResume.
     */
    private boolean resumed = false;

    /**
     * Id of the dialog now showing or waiting to be shown, or null for none. onResume,
     * onSaveInstanceState and createLoginView read it.
     */
    Integer pendingDialog = null;

    /**
     * Set when a login result needs a dialog while the fragment is paused, so that onResume shows
     * pendingDialog. onResume clears it after showing the dialog, so the dialog appears only once.
     */
    private boolean showDialogOnResume = false;

    /**
     * Holds at most one login attempt. login cancels the previous one before replacing it.
     */
    private AsyncTask loginTask = null;
    private View.OnClickListener clickListener = new LoginClickListener(this);

    private ViewGroup rootView;

    /**
     * setInputValid is private, so the watcher classes change the flag through this static entry.
     */
    static void updateInputValid(LoginFragment fragment, boolean valid)
    {
        fragment.setInputValid(valid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Fetched here, before onCreateView, because createLoginView's bootstrap handling calls
        // updateServiceLabels, which reads the current profile from this client.
        serviceClient = AuthService.getInstance(activity);

        StateFlags loginSession = this.loginSession;
        activity.getApplicationContext();
        loginSession.isShown();
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return createLoginView(inflater, container, savedInstanceState);
    }

    /**
     * Cancels with interruption allowed and forgets the task. With no task it does nothing, so
     * onStop and onDestroy can both call it.
     */
    private void cancelLoginTask()
    {
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    @Override
    public void onDestroy()
    {
        LOG.b("onDestroy()");
        cancelLoginTask();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        resumed = true;
        super.onResume();

        // LoginTask shows dialog 41, and createLoginView can reshow it from saved state. Unless
        // the session reports ready, it is removed here, so a restored progress dialog does not
        // stay up with no attempt behind it.
        if (!loginSession.isReady()) {
            //if we're not logging in, make sure progress dialog isn't showing
            activity.removeTrackedDialog(41);
        }

        // Shows the dialog chosen while paused. The flag is cleared first so the dialog is shown
        // once.
        if (showDialogOnResume && pendingDialog != null) {
            showDialogOnResume = false;
            activity.showTrackedDialog(pendingDialog);
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        resumed = false;

        StateFlags loginSession = this.loginSession;
        activity.getApplicationContext();
        loginSession.isShown();

    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The attempt is cancelled only when the activity is finishing. A plain stop lets it
        // continue, so its result can still be shown after resume.
        if (activity != null && activity.isFinishing()) {
            cancelLoginTask();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);

        // The dialog is saved only when it is showing or still waiting for resume; createLoginView
        // reads these keys back and shows it again. For example, dialog 43 deferred while paused
        // is saved and reappears after recreation.
        if (pendingDialog != null) {
            if (activity.isDialogShowing(pendingDialog)
                || showDialogOnResume) {
                state.putString("STATE_DIALOG_MSG", dialogMessage);
                state.putInt("STATE_DIALOG_TYPE", pendingDialog);
            }
        }

    }

    @Override
    protected final Dialog createDialog(int id)
    {
        // Unknown ids leave this null, which is what the method returns.
        Dialog dialog = null;

        switch (id) {
        case 41:
            dialog = activity.createProgressDialog(getString(R.string.authenticating));
            break;

        case 42:

            // Falls back to the generic sign-in message when no specific one was set, for instance
            // when a dialog was restored without a saved message.
            if (dialogMessage == null) {
                dialogMessage = getString(R.string.sign_in_issue);
            }

            dialog = activity.createAlertDialog(
                getString(R.string.login_error),
                dialogMessage,
                getString(R.string.ok));
            break;

        case 43:
            // This dialog builds its own message and ignores dialogMessage. Its second button runs
            // ForgotPasswordAction, which opens password reset.
            dialog = activity.createThreeButtonDialog(
                getString(R.string.login_error),
                getString(R.string.invalid_password) + " " + getString(R.string.please_try_again),
                getString(R.string.ok),
                getString(R.string.forgot_password),
                new ForgotPasswordAction(this));
            break;

        case 44:
            // The second button of this dialog runs NoOpRunnable.
            dialog = activity.createThreeButtonDialog(
                getString(R.string.login_error),
                getString(R.string.version_unsupported_dlg),
                getString(R.string.ok),
                getString(R.string.update),
                new NoOpRunnable(this));
            break;

        case 45: {
            // With a current profile, the stored message is extended with an offer to switch: the
            // China profile offers the international name, and any other profile offers the
            // escaped Unicode name. The second button runs SwitchServiceAndSignInAction, which
            // switches and retries.
            BootstrapProfile profileBeforeLogin = serviceClient.getBootstrapProfile();
            if (profileBeforeLogin != null) {
                String dialogMsgTemplate = activity.getString(R.string.dialog_switch_service);
                String targetServiceName = "Evernote-China".equals(profileBeforeLogin.getName()) ?
                        "Evernote International" :
                        "\u5370\u8c61\u7b14\u8bb0";
                String dialogMsg = dialogMessage + " " + String.format(dialogMsgTemplate, targetServiceName);

                dialog = activity.createThreeButtonDialog(
                        activity.getString(R.string.login_error),
                        dialogMsg,
                        activity.getString(R.string.try_again),
                        activity.getString(R.string.switch_btn),
                        new SwitchServiceAndSignInAction(this));
            }
            else {
                // Without a profile this becomes a plain alert: the generic message when none was
                // set, otherwise the stored message with the retry prompt appended to the field
                // itself.
                if (dialogMessage == null) {
                    dialogMessage = activity.getString(R.string.sign_in_issue);
                }
                else {
                    dialogMessage = dialogMessage + " " + activity.getString(R.string.please_try_again);
                }
                dialog = activity.createAlertDialog(
                        getString(R.string.login_error),
                        dialogMessage,
                        activity.getString(R.string.ok));
            }
            break;
        }

        default:
            break;
        }

        return dialog;
    }
    /**
     * Reports RESULT_OK with no data, resets the session and finishes. The fade transition is
     * requested right after finish so that it applies to this exit.
     */
    private void exitLogin()
    {
        LOG.b("exitActivity()::stayAlive=false" + " result=true");
        activity.setResult(Activity.RESULT_OK, null);

        loginSession.reset();

        activity.finish();
        activity.overridePendingTransition(0, R.anim.fade_out);
    }

    private View createLoginView(LayoutInflater inflater, ViewGroup mContainer, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        rootView = (ViewGroup) inflater.inflate(
            R.layout.login_fragment, mContainer, false);

        signInLabel = (TextView) rootView.findViewById(R.id.sign_in_lbl);
        serviceText = (TextView) rootView.findViewById(R.id.service_text);
        switchServiceText = (TextView) rootView.findViewById(R.id.switch_service_text);
        switchServiceButton = rootView.findViewById(R.id.switch_service_button);
        signInButton = (Button) rootView.findViewById(R.id.btn_sign_in);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.forgot_password);
        usernameField = (EditText) rootView.findViewById(R.id.username);

        // current disabling autocorrect features: completions, autocomplete
        // suggestions
        usernameField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordField = (EditText) rootView.findViewById(R.id.password);
        TextView forgotPw = (TextView) rootView.findViewById(R.id.forgot_password);
        // The underline span covers the whole label, from 0 to its length, so the text reads as a
        // link.
        SpannableString content = new SpannableString(getString(R.string.forgot_password));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        forgotPw.setText(content);

        // Listeners are attached before the saved credentials are filled in. The setText calls
        // below therefore run the text watchers, which recompute inputValid.
        setListeners();

        // The credentials of the last attempt live in the private LOGIN_PREF preferences. A
        // missing key gives null, and setText(null) leaves the field empty.
        SharedPreferences prefs = activity.getSharedPreferences("LOGIN_PREF", Context.MODE_PRIVATE);
        String username = prefs.getString("PREF_ATTEMPTED_USER_ID", null);
        String password = prefs.getString("PREF_ATTEMPTED_PASSWORD", null);

        usernameField.setText(username);
        passwordField.setText(password);

        // Clears dialog state left from an earlier view before it is restored from the saved
        // bundle.
        showDialogOnResume = false;
        dialogMessage = null;
        pendingDialog = null;

        LoginActivity activity = this.activity;

        if ((savedInstanceState != null) && !savedInstanceState.isEmpty()) {

            // Restores the dialog id and message stored by onSaveInstanceState and shows that
            // dialog again through the activity.
            if (savedInstanceState.containsKey("STATE_DIALOG_TYPE")) {

                dialogMessage = savedInstanceState.getString("STATE_DIALOG_MSG");
                pendingDialog = savedInstanceState.getInt("STATE_DIALOG_TYPE");
                if (pendingDialog != null) {
                    activity.showTrackedDialog(pendingDialog);
                }

            }
        }

        // see if we have bootstrap info yet
        BootstrapLoginResult response = this.activity.getLoginInfo();
        // Uses bootstrap info the activity already holds. If BootstrapInfoTask finishes later,
        // onEventReceived applies the info instead.
        if ((response != null) && response.success) {
            handleBootstrapInfo(response.bootstrapInfo);
        }

        // Rechecks the saved credentials against the watchers' bounds: username 1 to 255
        // characters, password 6 to 64. If either value is empty, the flag keeps whatever the
        // watchers set. For example, a saved 5-character password ends with inputValid false.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {

            int usernameLength = username.length();

            setInputValid(true);

            if ((usernameLength <= 0) || (usernameLength > 255)) {
                setInputValid(false);
                return rootView;
            }

            int passwordLength = password.length();
            if ((passwordLength < 6) || (passwordLength > 64)) {
                setInputValid(false);
                return rootView;
            }

        }

        return rootView;
    }

    private void setListeners()
    {
        switchServiceButton.setOnClickListener(clickListener);
        signInButton.setOnClickListener(clickListener);
        forgotPasswordText.setOnClickListener(clickListener);

        usernameField.setOnKeyListener(new UsernameKeyListener(this));
        usernameField.addTextChangedListener( new UsernameTextWatcher(this));
        passwordField.setOnKeyListener(new PasswordKeyListener(this));
        passwordField.addTextChangedListener( new PasswordTextWatcher(this));

        // password field actions means enter means authenticate
        passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));

        // username field actions means tab means focus password
        usernameField.setOnEditorActionListener(new UsernameEditorActionListener(this));
    }
    private void setInputValid(boolean valid)
    {
        inputValid = valid;
    }
    @Override
    public final int getLayoutResId()
    {
        return 2;
    }
    final void signIn()
    {
        boolean showError = false;

        StateFlags loginSession = this.loginSession;
        activity.getApplicationContext();
        loginSession.isShown();

        // An unreachable network stops here with dialog 42, before any field is read.
        if (NetworkUtils.isNetworkUnreachable(activity)) {
            pendingDialog = 42;
            dialogMessage = activity.getString(R.string.network_is_unreachable);
            activity.showTrackedDialog(42);
            return;
        }

        Editable usernameInput = usernameField.getText();
        String username = "";
        if (usernameInput != null) {
            // The username is lowercased and trimmed before it is checked and before it is sent to
            // login.
            username = usernameInput.toString().toLowerCase().trim();
        }
        if (username.contains("@")) {
            if (username.length() > 255 || username.length() < 6) {
                dialogMessage = activity.getString(R.string.invalid_email);
                showError = true;
            }
        } else {
            if (username.length() > 255 || username.length() == 0) {
                dialogMessage = activity.getString(R.string.invalid_username);
                showError = true;
            }
        }

        // On failure the retry prompt is appended and focus returns to the username field, so the
        // user can correct it.
        if (showError) {
            dialogMessage = dialogMessage + " " + activity.getString(R.string.please_try_again);
            pendingDialog = 42;
            activity.showTrackedDialog(42);
            usernameField.requestFocus();
            return;
        }


        String password = passwordField.getText().toString();
        // The password is not trimmed. Its length must be 6 to 64, the same bounds the text
        // watchers use.
        if (password == null || password.length() < 6 || password.length() > 64) {
            dialogMessage = activity.getString(R.string.invalid_password);
            dialogMessage = dialogMessage + " " + activity.getString(R.string.please_try_again);
            pendingDialog = 42;
            activity.showTrackedDialog(42);
            passwordField.requestFocus();
            return;
        }

        // If the watchers last judged the input invalid, this returns without starting a login or
        // showing a dialog.
        if (inputValid) {
            login(username, password);
        }
    }
    final void handleLoginResponse(LoginResult response, String username)
    {
        LOG.b("handleLoginStatus()::response=" + response);

        StateFlags loginSession = this.loginSession;

        // Clears the ready flag set by LoginTask.onPreExecute before either branch, so onResume
        // will drop dialog 41 from now on.
        loginSession.setReady(false);

        // On success the session is marked and reset and the activity exits. No dialog is shown.
        if ((response != null) && response.success) {
            // SUCCESS
            LOG.a("LOGIN SUCCESS!!!!!!!!!!!!!");
            loginSession.markDirty();

            loginSession.reset();

            exitLogin();

        } else {

            // FAILED
            dialogMessage = response != null ? response.error : null;

            // For codes 1 and 2, a primary account gets dialog 45 (switch service) with the bare
            // message. Otherwise code 1 gets dialog 42 with retry text, and code 2 gets dialog 43.
            // Codes 3, 4, 6 and unknown codes fall through to dialog 42, and code 5 uses dialog
            // 44. Code 7 opens PasswordExpiredActivity with no dialog. Every dialog path shows at
            // once when resumed and otherwise sets showDialogOnResume.
            switch (response != null ? response.errorCode : 6) {
            case 1: {
                // Picks email or username wording with the same "@" test that signIn uses.
                if (username.contains("@")) {
                    dialogMessage = activity.getString(R.string.invalid_email);
                } else {
                    dialogMessage = activity.getString(R.string.invalid_username);
                }
                usernameField.requestFocus();
                if (activity.isPrimaryAccount()) {
                    pendingDialog = 45;
                    if (resumed) {
                        activity.showTrackedDialog(45);
                        return;
                    }
                    showDialogOnResume = true;
                    return;
                }
                dialogMessage = dialogMessage + " " + activity.getString(R.string.please_try_again);
                break;
            }
            case 2:
                dialogMessage = activity.getString(R.string.invalid_password);
                passwordField.requestFocus();
                if (activity.isPrimaryAccount()) {
                    pendingDialog = 45;
                    if (resumed) {
                        activity.showTrackedDialog(45);
                        return;
                    }
                    showDialogOnResume = true;
                    return;
                }
                dialogMessage = dialogMessage + " " + activity.getString(R.string.please_try_again);
                pendingDialog = 43;
                if (resumed) {
                    activity.showTrackedDialog(43);
                    return;
                }
                showDialogOnResume = true;
                return;

            case 3:
                dialogMessage = activity.getString(R.string.username_deactivated);
                break;

            case 4:
                dialogMessage = activity.getString(R.string.too_many_logins);
                break;

            case 5:
                pendingDialog = 44;
                if (resumed) {
                    activity.showTrackedDialog(44);
                    return;
                }
                showDialogOnResume = true;
                return;

            case 6:
                dialogMessage = activity.getString(R.string.sign_in_issue);
                break;

            case 7: {
                passwordField.setText("");
                // Clears the password field and opens the password-expired screen. That screen
                // gets the username and the service host of the current profile, or the app
                // config's host when there is no profile.
                BootstrapProfile bootstrapProfile = serviceClient.getBootstrapProfile();
                String host = bootstrapProfile != null ? bootstrapProfile.getSettings().getServiceHost() : com.evernote.config.AppConfig.getInstance().getServiceHost();
                Intent intent = new Intent(activity, PasswordExpiredActivity.class);
                intent.putExtra("EXTRA_LOGIN_HOST", host);
                intent.putExtra("EXTRA_LOGIN_USERNAME", username);
                intent.putExtra("EXTRA_FORCE_SHOW", true);
                activity.startActivity(intent);
                return;
            }

            default:
                break;
            }

            pendingDialog = 42;
            if (resumed) {
                activity.showTrackedDialog(42);
            } else {
                showDialogOnResume = true;
            }
        }

    }

    /**
     * Called by BootstrapInfoTask when this fragment is the activity's current fragment.
     */
    @Override
    public final void onEventReceived(BootstrapInfo bootstrapInfo)
    {
        LOG.a("bootstrapInfoReceived");
        handleBootstrapInfo(bootstrapInfo);
    }

    private void handleBootstrapInfo(BootstrapInfo bootstrapInfo)
    {
        LOG.a("handleBootstrapInfo");
        // Info can arrive before the view exists, so the check skips the update until then. The
        // switch controls appear only with more than one profile: two profiles show them, one
        // hides them.
        if (switchServiceButton != null && serviceText != null) {
            int numServices = bootstrapInfo.getProfilesSize();
            if (numServices > 1) {
                serviceText.setVisibility(View.VISIBLE);
                switchServiceButton.setVisibility(View.VISIBLE);
            } else {
                serviceText.setVisibility(View.GONE);
                switchServiceButton.setVisibility(View.GONE);
            }

            updateServiceLabels();
        }
    }

    final void switchService()
    {
        // Labels are refreshed only when the activity reports that it actually switched.
        if (activity.switchToOtherAccount()) {
            updateServiceLabels();
        }
    }

    private void updateServiceLabels()
    {
        String currentServiceLabelTemplate = activity.getString(R.string.current_service);

        BootstrapProfile currentProfile = serviceClient.getBootstrapProfile();
        // Nothing changes when there is no current profile. The China profile shows the escaped
        // Unicode name and offers the international name. Any other profile offers the escaped
        // name, and the activity's isChinaAccount chooses between the international name with the
        // localized switch template and the plain name with a fixed English template.
        if (currentProfile != null) {
            String usernameOrEmailHint;
            String currentServiceName;
            String dialogServiceName;
            String switchServiceButtonLabel;
            String dialogMsgTemplate;
            // Either this is China account, or an international account
            if ("Evernote-China".equals(currentProfile.getName())) {
                usernameOrEmailHint = "\u5370\u8c61\u7b14\u8bb0";
                currentServiceName = "\u5370\u8c61\u7b14\u8bb0";
                dialogServiceName = "\u5370\u8c61\u7b14\u8bb0";
                switchServiceButtonLabel = "Evernote International";
                dialogMsgTemplate = activity.getString(R.string.switch_to);
            }
            else {
                if (activity.isChinaAccount()) {
                    dialogMsgTemplate = activity.getString(R.string.switch_to);
                    currentServiceName = "Evernote International";
                    dialogServiceName = "Evernote International";
                }
                else {
                    dialogMsgTemplate = "Switch to %s";
                    currentServiceName = "Evernote";
                    dialogServiceName = "Evernote";
                }
                usernameOrEmailHint = "Evernote";
                switchServiceButtonLabel = "\u5370\u8c61\u7b14\u8bb0";
            }

            signInLabel.setText(currentServiceName);
            serviceText.setText(String.format(currentServiceLabelTemplate, dialogServiceName));
            // The switch label is formatted and then uppercased. A template "Switch to %s" with
            // "X" gives "SWITCH TO X".
            switchServiceText.setText(String.format(dialogMsgTemplate, switchServiceButtonLabel).toUpperCase());
            // The hint puts the current service's name in front of the localized username-or-email
            // text.
            usernameField.setHint(usernameOrEmailHint + " " + activity.getString(R.string.username_or_email));
        }

    }

    private void login(String username, String password)
    {

        // The running attempt is cancelled before it is replaced, so only the newest LoginTask
        // reaches handleLoginResponse; a cancelled task stops at its isCancelled check.
        if (loginTask != null) {
            loginTask.cancel(true);
        }

        loginTask = new LoginTask(this, username, password);
        loginTask.execute(new Void[0]);
    }

}
