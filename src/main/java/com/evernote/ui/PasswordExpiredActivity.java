/*
 * Reads the host and user name from the intent, looks up the matching stored account, and shows
 * the expired-password layout unless the throttle finishes the activity first. The throttle allows
 * one display per ten minutes across instances, unless EXTRA_FORCE_SHOW is set. The back key is
 * ignored, so the layout can be left only through its own controls.
 */
package com.evernote.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.food.R;
import com.evernote.util.UrlUtils;

/**
 * Asks the user to reset an expired password. The OK button opens the authentication screen for
 * a known account, or a web page built from EXTRA_LOGIN_HOST and EXTRA_LOGIN_USERNAME otherwise.
 */
public class PasswordExpiredActivity extends BetterActivity {

    /**
     * Static, so the ten-minute throttle spans every instance in the process; a process restart
     * resets it to 0.
     */
    private static long lastShownTime = 0;

    private String loginHost;

    private String loginUsername;

    private boolean forceShow;

    private Button okButton;

    AccountInfo accountInfo;

    private View.OnClickListener okClickListener = new OkClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                forceShow = extras.getBoolean("EXTRA_FORCE_SHOW", false);
                loginHost = extras.getString("EXTRA_LOGIN_HOST");
                loginUsername = extras.getString("EXTRA_LOGIN_USERNAME");

                if (loginHost != null && loginUsername != null) {
                    try {
                        // A failed lookup is logged and leaves accountInfo null, which
                        // openAuthentication handles the same way as an unknown account.
                        accountInfo = AccountManager2.getInstance().getAccount(loginUsername, loginHost);
                    } catch (Exception e) {
                        Log.e("PasswordExpiredActivity",
                                "Error - couldn't get AccountInfo", e);
                    }
                }
            }
        }

        // Shown at most once every ten minutes unless forced
        if (forceShow || System.currentTimeMillis() >= lastShownTime + 600000) {
            dismissAllDialogs();
            lastShownTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Builds an intent for AuthenticationActivity. When ai or its login info is null, the intent
     * is retargeted to WebActivity with the reset-password URL built from loginHost and
     * loginUsername, and the dummy action is kept. Otherwise it carries the account's service
     * host, the user name and EXTRA_HAVE_TO_RESET.
     */
    void openAuthentication(AccountInfo ai) {
        Intent i = new Intent(this, AuthenticationActivity.class);
        i.setAction("com.evernote.common.action.DUMMY_ACTION");

        if (ai == null || ai.getLoginInfo() == null) {
            final String sUrl = UrlUtils.getResetPasswordUrl(loginHost, loginUsername);
            i.setClass(this, WebActivity.class);
            i.setData(Uri.parse(sUrl));
        } else {
            i.putExtra("EXTRA_LOGIN_HOST", ai.getLoginInfo().getServiceHost());
            i.putExtra("EXTRA_LOGIN_USERNAME", loginUsername);
            i.putExtra("EXTRA_HAVE_TO_RESET", true);
        }
        startActivity(i);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void dismissAllDialogs() {
        // Inflates the layout and wires the OK button; the layout must be set before findViewById
        // can find R.id.ok.
        setContentView(R.layout.password_expired_layout);

        okButton = (Button) findViewById(R.id.ok);

        setupListeners();
    }

    @Override
    public void onBackPressed() {
        // Returning without calling super consumes the back key, so it does not finish the
        // activity.
        return;
    }

    private void setupListeners() {
        okButton.setOnClickListener(okClickListener);
    }
}
