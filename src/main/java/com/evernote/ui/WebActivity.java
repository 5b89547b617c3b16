/*
 * Shows one web page in a WebView inside the app, choosing the title and any extra URL parameters
 * from the kind of URL in the launching intent. onCreate clears all cookies, shows a cancelable
 * loading dialog, installs NativeLinkWebViewClient and loads the page; a URL that matches none of
 * the checked kinds is not loaded. Cancelling the loading dialog, or dismissing or cancelling the
 * load error dialog, finishes the activity. onDestroy marks the activity destroyed and stops the
 * WebView while holding lock.
 */
package com.evernote.ui;

import a.b.b_2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.net.NetworkUtils;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.R;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.UrlUtils;

public class WebActivity extends SherlockActivity
{
    static final b_2 log = a.b.c.a(WebActivity.class);
    private WebView webView;

    /**
     * lock guards destroyed together with the WebView teardown in onDestroy; both are
     * package-visible, so code in this package can check them under the same lock.
     */
    Object lock = new Object();
    boolean destroyed = false;
    /**
     * Set only when the URL is recognised as an auth error URL.
     */
    boolean isAuthError = false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the action bar
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            // Get the background image
            Resources res = getResources();
            BitmapDrawable tileDrawable = (BitmapDrawable) res.getDrawable(R.drawable.topbarbg);
            tileDrawable.setTileModeX(Shader.TileMode.REPEAT);
            // Set the background image of the action bar
            mActionBar.setBackgroundDrawable(tileDrawable);
        }

        setContentView(R.layout.web_activity);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Caching is turned off so that each page is fetched again from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieSyncManager.createInstance(this);
        // The cookie manager must be set up by CookieSyncManager.createInstance before it is used.
        // Both session cookies and persistent cookies are removed, so the page starts with no
        // login state.
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();

        // The loading dialog (id 1) is shown before any URL is chosen, including the case where no
        // URL matches.
        showDialog(1);
        final AccountInfo accountInfo = AccountManager2.getInstance().getAccountInfo();
        final Intent intent = getIntent();

        String uriString = intent.getDataString();
        log.b("uriString=" + uriString);
        webView.setWebViewClient(new NativeLinkWebViewClient(WebActivity.this));

        if (UrlUtils.isCreateAccountUrl(uriString)) {
            setTitle(getString(R.string.create_account));

            // Prefills the sign-up form with the first Google account name on the device, if there
            // is one, appended as a URL-encoded email parameter.
            String prefillAccount = AccountUtils.getFirstAccountName(this, "com.google");

            if (!StringUtils.isBlank(prefillAccount)) {
                uriString += "&email=" + Uri.encode(prefillAccount);
            }
            log.b("uriString=" + uriString);
            webView.loadUrl(uriString);
        }
        else if (UrlUtils.isTermsOfServiceUrl(uriString)) {
            setTitle(getString(R.string.terms_of_service));
            webView.loadUrl(uriString);
        }
        else if (UrlUtils.isPrivacyPolicyUrl(uriString)) {
            setTitle(getString(R.string.privacy_policy));
            webView.loadUrl(uriString);
        }
        else if (accountInfo != null && uriString.startsWith(accountInfo.getWebPrefixUrl())) {
            setTitle(getString(R.string.customer_support_title));
            // The random parameter is appended with "&", so each visit gets a distinct URL.
            uriString = uriString + "&rnd=" + Math.random(); // don't use cached results
            webView.loadUrl(uriString);
        }
        else if (UrlUtils.isAuthErrorUrl(uriString)) {
            setTitle(getString(R.string.notification_auth_error_title));
            isAuthError = true;
            webView.loadUrl(uriString);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AccountInfo info = AccountManager2.getInstance().getAccountInfo();
        if (info != null) {
            LoginInfo loginInfo = info.getLoginInfo();
            if (loginInfo != null) {
                AccountStore.getInstance().setLoginInfo(loginInfo);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Setting the flag and stopping the view happen inside one synchronized block, so code
        // that holds lock never sees destroyed true while the view is still loading.
        synchronized(lock) {
            destroyed = true;
            webView.stopLoading();
            webView.clearView();
            super.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id)
        {
            case 1:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setIndeterminate(true);
                // Cancelling the loading dialog, for example with Back, finishes the activity,
                // which then stops the WebView in onDestroy.
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish(); // stop loading
                    }
                });
                break;

            case 2:
                // The message is chosen when the dialog is first created, according to whether the
                // network is reachable. It stays the same until removeDialog(2) makes Android
                // build the dialog again.
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.page_load_error)
                .setMessage(NetworkUtils.isNetworkUnreachable(this) ? R.string.network_is_unreachable : R.string.page_load_error_msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // The dialog is removed before finishing, so a later showDialog(2) would
                        // rebuild it with a fresh message.
                        removeDialog(2);
                        finish(); // stop loading
                    }
                }
                )
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        finish(); // stop loading
                    }
                })
                .create();
                break;
        }
        return dialog;
    }



}
