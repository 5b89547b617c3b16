/*
 * Runs the second step of a two-factor sign-in for the user and host passed in the launching
 * intent. onCreate rebuilds the session and leaves early with RESULT_OK if no two-factor step is
 * pending, or with RESULT_CANCELED if the session can't be built. Otherwise the Done button, the
 * Enter key and the IME done action all go through submitCode. submitCode checks the code and the
 * network, shows a wait dialog and starts a VerifyCodeTask. Server errors come back through
 * handleErrorCode, which shows each message either inline or in an error dialog. The help link
 * opens a web page signed with the session token and returns to onActivityResult.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.AuthRequest;
import com.evernote.client.session.AuthSession;
import com.evernote.client.session.SessionManager;
import com.evernote.client.net.NetworkUtils;
import com.evernote.food.R;
import com.evernote.config.AppConfig;
import com.evernote.util.StringUtils;
import com.evernote.util.UrlUtils;

public class TwoFactorActivity extends BetterActivity {
    private static final String EXTRA_TWO_FACTOR_HINT = "EXTRA_TWO_FACTOR_HINT";

    private static final int DIALOG_WAIT = 501;
    private static final int DIALOG_ERROR = 502;
    private static final String TAG = "TwoFactorActivity";
    /**
     * Holds the most recent VerifyCodeTask; verifyCode cancels it before starting a new one, so
     * only one verification runs at a time.
     */
    private AsyncTask loginTask;
    /**
     * Built in onCreate from the username and host; openHelp reads its token and expiry.
     */
    private AuthSession session = null;
    AppConfig appConfig = AppConfig.getInstance();
    String host;
    String username;
    AccountManager2 accountManager;

    private TextView twoFactorText;
    private String twoFactorHint;
    private EditText codeField;
    private TextView errorMessage;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResult(RESULT_CANCELED); // if by any chance activity is killed, the calling activity is set to CANCELED

        // The keys read here must match the ones written in onSaveInstanceState, so a recreated
        // activity keeps the same user, host and hint.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            username = intent.getStringExtra("EXTRA_USERNAME");
            host = intent.getStringExtra("EXTRA_HOST");
            twoFactorHint = intent.getStringExtra(EXTRA_TWO_FACTOR_HINT);
        } else {
            username = savedInstanceState.getString("EXTRA_USERNAME");
            host = savedInstanceState.getString("EXTRA_HOST");
            twoFactorHint = savedInstanceState.getString(EXTRA_TWO_FACTOR_HINT);
        }

        // Only the username and host are filled in; every other request field is null or false, so
        // createSession finds or builds the session by those two values.
        AuthRequest authRequest = new AuthRequest(false, username, null, host, null, null, null);

        try {
            session = SessionManager.getInstance().createSession(authRequest);
            // With no two-factor step pending there is nothing to verify, so the caller gets
            // RESULT_OK instead of the RESULT_CANCELED set earlier.
            if (!session.isTwoFactorInProgress()) {
                Log.e(TAG, "Session two factor is not in progress, so must be logged in");
                setResult(RESULT_OK);
                finish();
                return;
            }

        } catch (Exception e) {
            // Any failure while building the session ends the screen, and the caller sees the
            // RESULT_CANCELED set at the start.
            Log.e(TAG, "Error getting active session!", e);
            finish();
            return;
        }

        accountManager = AccountManager2.getInstance();

        setTitle(R.string.two_factor_title);
        setContentView(R.layout.two_factor_activity);

        codeField = (EditText)findViewById(R.id.code);
        codeField.setOnKeyListener(keyListener);
        codeField.setOnEditorActionListener(editorActionListener);

        TextView needHelp = (TextView)findViewById(R.id.need_help);
        needHelp.setOnClickListener(helpClickListener);

        // Keeps the existing paint flags and adds underlining, so the help text looks like a link.
        needHelp.setPaintFlags(needHelp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        twoFactorText = (TextView)findViewById(R.id.two_factor_text);

        errorMessage = (TextView) findViewById(R.id.error_message);

        // Set text if the hint is provided from login
        if (!TextUtils.isEmpty(twoFactorHint)) {
            twoFactorText.setText(getString(R.string.two_factor_text_sms, twoFactorHint));
        }

        // Closing here keeps the RESULT_CANCELED result.
        findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
    }

    /**
     * Submits on the Enter key-down only, so one press doesn't submit twice. Returning false lets
     * the field handle the key as well.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                submitCode();
            }
            return false;
        }
    };

    /**
     * Returning false keeps the IME's own handling of the done action.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitCode();
            }
            return false;
        }
    };

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            openHelp();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These three values are all that onCreate needs to rebuild the screen after the activity
        // is recreated.
        outState.putString("EXTRA_USERNAME", username);
        outState.putString("EXTRA_HOST", host);
        outState.putString(EXTRA_TWO_FACTOR_HINT, twoFactorHint);

        super.onSaveInstanceState(outState);
    }

    /**
     * Shared message for the error dialog. openHelp and handleErrorCode set it before calling
     * displayDialog(DIALOG_ERROR), and createDialog reads it.
     */
    String dialogMessage;

    /**
     * Builds the two dialogs by id. The wait dialog has no fixed progress and can't be cancelled.
     * The error dialog renders dialogMessage as HTML, and its button and cancel handlers only let
     * it close. If dialogMessage is null, or the id is unknown, null is returned.
     */
    @Override
    public final Dialog createDialog(int id) {
        AlertDialog dialog = null;
        switch (id) {
        case DIALOG_WAIT:
            ProgressDialog mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            dialog = mProgressDialog;
            break;
        case DIALOG_ERROR:
            if (dialogMessage != null) {
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.two_factor_auth_invalid_title)
                    .setMessage(Html.fromHtml(dialogMessage))
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                }})
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                }}).create();
            }
            break;
        }
        return dialog;
    }

    final void submitCode() {
        // Surrounding whitespace is trimmed, so a code typed as " 123456 " is sent as "123456".
        String code = codeField.getText().toString().trim();

        // Blank input and an unreachable network are reported in the inline text only; the server
        // is contacted only when the code is non-blank and the network is reachable.
        if (StringUtils.isBlank(code)) {
            errorMessage.setText(getString(R.string.two_factor_blank_security_code));
        } else if (!NetworkUtils.isNetworkUnreachable(this)) {
            // Clears any earlier inline error before showing the wait dialog and starting
            // verification.
            errorMessage.setText(null);
            displayDialog(DIALOG_WAIT);
            verifyCode(code);
        } else {
            errorMessage.setText(getString(R.string.network_is_unreachable));
        }
    }

    /**
     * Opens the help page in WebActivity, with the session token sent as an encoded auth query
     * parameter. If there is no token or the session has expired, the timeout dialog is shown
     * instead. Request code 494 is matched in onActivityResult.
     */
    final void openHelp() {
        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);

        String authToken = session.getAuthToken();
        if (authToken == null ||
            session == null || session.getExpiration() <= System.currentTimeMillis()) {

            dialogMessage = getString(R.string.two_factor_time_out_text);
            displayDialog(DIALOG_ERROR);
        } else {
            // The URL is the web service URL for this host with "?auth=" and the encoded token
            // appended.
            String url = UrlUtils.getWebServiceUrl(host) + "?auth=" + Uri.encode(authToken);
            intent.setData(Uri.parse(url));
            startActivityForResult(intent, 494);
        }
    }

    /**
     * Turns a verification error code into a message and chooses where to show it. Codes 4 and 21,
     * and any code not listed, open the error dialog. Codes 20 and 8 show only inline. For
     * example, code 20 puts the invalid-code text under the field and opens no dialog.
     */
    public final void handleErrorCode(int errorCode) {
        boolean showDialog = false;
        // Cleared first so a stale inline message doesn't stay beside a new dialog.
        errorMessage.setText(null);

        switch (errorCode) {
        //verify code error codes
        case 4:
            dialogMessage = getString(R.string.two_factor_perm_denied_text);
            showDialog = true;
            break;
        case 21:
            showDialog = true;
            dialogMessage = getString(R.string.two_factor_time_out_text);
            break;
        case 20:
            showDialog = false;
            dialogMessage = getString(R.string.two_factor_invalid_code_text);
            break;
        case 8:
            showDialog = false;
            dialogMessage =
                getString(R.string.network_is_unreachable);
            break;
        default:
            showDialog = true;
            dialogMessage = getString(R.string.please_try_again);
        }

        if (showDialog) {
            displayDialog(DIALOG_ERROR);
        } else {
            errorMessage.setText(dialogMessage);
        }
    }

    /**
     * Only request code 494, the help page started by openHelp, is handled; other request codes
     * are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 494:
            // after returning from the help page, change the text and the hint of the code field
            twoFactorText.setText(getString(R.string.two_factor_text_after_webview));
            codeField.setHint(getString(R.string.two_factor_verification_code));
            // A true AUTH_EXPIRED extra is sent through handleErrorCode(21), so it shows the same
            // timeout dialog as a server timeout.
            if (data != null && data.getBooleanExtra("AUTH_EXPIRED", false)) {
                handleErrorCode(21);
            }
            break;
        }
    }

    private void verifyCode(String code) {
        if (loginTask != null) {
            // Passing true asks the running task to be interrupted before it is replaced.
            loginTask.cancel(true);
        }
        loginTask = new VerifyCodeTask(this, code);
        loginTask.execute(new Void[0]);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }
}
