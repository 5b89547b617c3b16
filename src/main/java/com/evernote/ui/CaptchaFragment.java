/*
 * Shows a captcha during registration, lets the user answer or refresh it, and sends the answer in
 * a background task. createCaptchaView inflates the layout, attaches CaptchaClickListener and
 * CaptchaKeyListener, and starts the first load; clicks and Enter then reach resetCaptcha and
 * submitCaptcha. Input errors go into errorMessage and appear through tracked dialog 82, and
 * errorMessage survives recreation through the saved state. handleLoginStatus4 acts on a result by
 * finishing the activity or returning to the login screen.
 */
package com.evernote.ui;

import a.b.b_2;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.net.NetworkUtils;
import com.evernote.food.R;
import com.evernote.ui.food.StateFlags;

public class CaptchaFragment extends BaseLoginFragment {
    static final b_2 log = a.b.c.a(CaptchaFragment.class);

    ImageView captchaImage;
    EditText captchaInput;
    String captchaToken;
    String captchaKey;
    Button refreshButton;
    TextView loadingText;
    /**
     * Text for dialog 82; it is set before each showTrackedDialog(82) because createDialog builds
     * nothing for 82 while it is null.
     */
    String errorMessage;

    StateFlags navigator = StateFlags.getInstance();

    AuthService authManager;

    private AsyncTask pendingTask;
    /**
     * Kept so that a newer load or submit, or onDestroy, can cancel the task still running.
     */
    private AsyncTask captchaLoadTask;
    private AsyncTask submitTask;
    private View.OnKeyListener keyListener = new CaptchaKeyListener(this);
    private View.OnClickListener clickListener = new CaptchaClickListener(this);
    private String captchaText;
    private ViewGroup rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.authManager = AuthService.getInstance(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.b("onDestroy()");
        try {
            if (this.captchaLoadTask != null) {
                this.captchaLoadTask.cancel(true);
                this.captchaLoadTask = null;
            }
            if (this.pendingTask != null) {
                this.pendingTask.cancel(true);
                this.pendingTask = null;
            }
            if (this.submitTask != null) {
                this.submitTask.cancel(true);
                this.submitTask = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createCaptchaView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving errorMessage lets dialog 82 be rebuilt with the same text after recreation;
        // createCaptchaView reads it back from a non-empty bundle.
        outState.putString("ERROR_DIALOG_MSG", this.errorMessage);
        super.onSaveInstanceState(outState);
    }

    private View createCaptchaView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (ViewGroup) inflater.inflate(R.layout.captcha_fragment, container, false);

        ((Button) this.rootView.findViewById(R.id.confirm)).setOnClickListener(this.clickListener);
        this.captchaImage = (ImageView) this.rootView.findViewById(R.id.captcha);
        this.captchaInput = (EditText) this.rootView.findViewById(R.id.edit_captcha);
        this.captchaInput.setOnKeyListener(keyListener);
        this.captchaInput.requestFocus();
        this.refreshButton = (Button) this.rootView.findViewById(R.id.refresh_captcha);
        this.refreshButton.setOnClickListener(this.clickListener);
        this.loadingText = (TextView) this.rootView.findViewById(R.id.loading_text);

        if (!(savedInstanceState == null || savedInstanceState.isEmpty())) {
            this.errorMessage = savedInstanceState.getString("ERROR_DIALOG_MSG");
        }
        loadCaptcha();
        return rootView;
    }

    @Override
    public final int getLayoutResId() {
        return 4;
    }

    // 81: progress dialog, 82: error dialog showing errorMessage
    @Override
    protected final Dialog createDialog(int id) {
        LoginActivity activity = this.activity;
        switch (id) {
            case 81:
                return this.activity.createProgressDialog(getString(R.string.please_wait));
            case 82:
                // Without a message there is nothing to show, so null is returned instead of an
                // empty alert.
                if (this.errorMessage != null) {
                    return activity.createAlertDialog(this.activity.getString(R.string.register_error), this.errorMessage, getString(R.string.ok));
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Returns the screen to its loading state, with the old image hidden, the answer cleared and
     * refresh disabled, before a new load starts.
     */
    public final void resetCaptcha() {
        this.captchaImage.setVisibility(View.GONE);
        this.loadingText.setVisibility(View.VISIBLE);
        this.captchaInput.setText("");
        this.refreshButton.setEnabled(false);
        loadCaptcha();
    }

    /**
     * Checks for a blank answer first, then for an unreachable network; either case sets
     * errorMessage and shows dialog 82 without sending anything. The answer is trimmed, so input
     * of only spaces counts as blank. Otherwise the trimmed text stays in captchaText and
     * verifyCaptcha starts.
     */
    final void submitCaptcha() {
        this.captchaText = this.captchaInput.getText().toString().trim();
        if (TextUtils.isEmpty(this.captchaText)) {
            this.errorMessage = this.activity.getString(R.string.blank_captcha);
            this.activity.showTrackedDialog(82);
            return;
        } else if (NetworkUtils.isNetworkUnreachable(this.activity)) {
            this.errorMessage = this.activity.getString(R.string.network_is_unreachable);
            this.activity.showTrackedDialog(82);
            return;
        } else {
            verifyCaptcha();
            return;
        }
    }

    /**
     * A null result changes nothing. Otherwise the ready flag is cleared. On success the navigator
     * is marked dirty, RESULT_OK is set with the new-user extra, the navigator is reset and the
     * activity finishes. On failure the activity navigates to the login tag.
     */
    final void handleLoginStatus4(LoginResult result) {
        if (result == null) {
            log.b("handleLoginStatus()::response= null");
            return;
        }
        log.b("handleLoginStatus()::result=" + result.success + " errorCode=" + result.errorCode);
        this.navigator.setReady(false);
        if (result.success) {
            this.navigator.markDirty();
            // setResult comes before finish so the caller receives this result and its extra.
            this.activity.setResult(Activity.RESULT_OK, new android.content.Intent().putExtra("com.evernote.NEW_USER_CREATED_PARAMETER", true));
            this.navigator.reset();
            this.activity.finish();
            return;
        }
        this.activity.navigateTo(LoginActivity.loginTag);
    }

    /**
     * Any load still running is cancelled before its replacement starts, so only the newest
     * CaptchaTask is held.
     */
    private void loadCaptcha() {
        if (this.captchaLoadTask != null) {
            this.captchaLoadTask.cancel(true);
        }
        this.captchaLoadTask = new CaptchaTask(this);
        this.captchaLoadTask.execute(new Void[0]);
    }

    /**
     * Same pattern for submitting: a repeated confirm or Enter cancels the earlier RegisterTask
     * before starting another.
     */
    private void verifyCaptcha() {
        if (this.submitTask != null) {
            this.submitTask.cancel(true);
        }
        this.submitTask = new RegisterTask(this);
        this.submitTask.execute(new Void[0]);
    }
}
