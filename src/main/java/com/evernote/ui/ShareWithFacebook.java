/*
 * Posts a link to a Facebook feed using the intent extras. onCreate reads the extras, requires a
 * title and a link, and builds the shareParams bundle of feed fields. Depending on the session
 * check, it then opens the feed dialog with FeedDialogListener or starts authorization with
 * FacebookShareAuthListener. Activity results are handed on to the session, and onDestroy calls
 * into the session and closes any progress dialog that is still showing.
 */
package com.evernote.ui;

import a.b.b_2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.evernote.food.R;
import com.evernote.food.SplashActivity;

public class ShareWithFacebook extends Activity {
    static final b_2 log = a.b.c.a(ShareWithFacebook.class);

    String title;

    String caption;

    String description;

    String link;

    String pictureUrl;

    String sourceUrl;

    String actionText;

    String actionLink;

    private ProgressDialog progressDialog;

    com.a.a.b facebookSession;

    AsyncTask facebookTask;

    /**
     * Built in onCreate; it stays null when the extras or the required fields are missing.
     */
    Bundle shareParams = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashActivity.show(this, savedInstanceState);

        facebookSession = new com.a.a.b("YOUR_FACEBOOK_APP_ID");
        com.a.a.l.b(facebookSession, this);

        Bundle extras = getIntent().getExtras();

        // Missing extras end the activity with a failure toast before the progress dialog is
        // created.
        if (extras == null) {
            log.d("Didn't get info to post to facebook, exiting");
            Toast.makeText(this.getApplicationContext(), R.string.share_failure, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showProgressDialog();

        title = extras.getString("EXTRA_TITLE");
        caption = extras.getString("EXTRA_CAPTION");
        link = extras.getString("EXTRA_LINK");
        pictureUrl = extras.getString("EXTRA_PICTURE_URL");
        sourceUrl = extras.getString("EXTRA_SRC_URL");
        actionText = extras.getString("EXTRA_ACTION_TEXT");
        actionLink = extras.getString("EXTRA_ACTION_LINK");
        description = extras.getString("EXTRA_DESCRIPTION");

        // Only title and link are required; every other field is added only when it is non-empty.
        if (title == null || link == null) {
            log.d("title or link null:  title=" + title + " link" + link);
            Toast.makeText(this.getApplicationContext(), R.string.share_failure, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        shareParams = new Bundle();
        shareParams.putString("name", title);
        shareParams.putString("link", link);
        
        if (!TextUtils.isEmpty(pictureUrl)) {
            shareParams.putString("picture", pictureUrl);
        }
        
        if (!TextUtils.isEmpty(actionText) && !TextUtils.isEmpty(actionLink)) {
            // Added only when both parts are present; values x and y give [{name:'x',link:'y'}],
            // with the strings pasted in as given.
            shareParams.putString("actions", "[{name:'" + actionText + "',link:'" + actionLink + "'}]");
            
        }
        if (!TextUtils.isEmpty(caption)) {
            shareParams.putString("caption", caption);
        }
        
        if (!TextUtils.isEmpty(description)) {
            shareParams.putString("description", description);
        } else {
            // An empty description is sent as a single space rather than being left out.
            shareParams.putString("description", " ");
        }
        
        if (!TextUtils.isEmpty(sourceUrl)) {
            // Pairs the localized source label with sourceUrl in the same array form as actions.
            shareParams.putString("properties", "[{text:'" + getString(R.string.source) + "',href:'" + sourceUrl + "'}]");
        }
        
        log.a("authorizing Facebook account");
        if (facebookSession.a()) {
            facebookSession.a(this, "feed", shareParams, new FeedDialogListener(this));

        } else {
            // authorize the app
            facebookSession.a(this, new FacebookShareAuthListener(this));
        }
        // The progress dialog is closed as soon as the dialog or authorization call returns.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void showProgressDialog() {
        // The dialog has no title bar, and cancelling it goes to ShareCancelListener.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(R.string.connecting_to_facebook));
        progressDialog.setOnCancelListener(new ShareCancelListener(this));
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        // facebookSession is null only if onCreate ended before creating it.
        if (facebookSession != null) {
            facebookSession.e();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.a("onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the session as well as to super.
        facebookSession.a(requestCode, resultCode, data);
    }

}
