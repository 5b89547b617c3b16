/*
 * Handles the callbacks of the authorization step for ShareWithFacebook and logs each one by name.
 * On completion it passes the activity's facebookSession and the activity to com.a.a.l.a before
 * posting FeedDialogRunnable, so that call runs first, on the callback's own thread.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.evernote.food.R;

/**
 * Every outcome finishes the activity except completion, which opens the feed dialog.
 */
public final class FacebookShareAuthListener implements com.a.a.d
{
    /**
     * The ShareWithFacebook being authorized. Every callback either finishes it or posts work to
     * it.
     */
    final ShareWithFacebook activity;

    public FacebookShareAuthListener(ShareWithFacebook activity)
    {
        this.activity = activity;
    }

    @Override
    public final void a(com.a.a.e error)
    {
        ShareWithFacebook.log.info("AuthorizeDialogListener.onFacebookError()");
        // Both error callbacks show the same short toast (0 is LENGTH_SHORT) before finishing.
        // Cancel finishes silently.
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.authorize_failure), 0)
                .show();
        activity.finish();
    }

    @Override
    public final void a(com.a.a.a_2 facebookError)
    {
        ShareWithFacebook.log.info("AuthorizeDialogListener.onError()");
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.authorize_failure), 0)
                .show();
        activity.finish();
    }

    @Override
    public final void a()
    {
        ShareWithFacebook.log.info("AuthorizeDialogListener.onCancel()");
        activity.finish();
    }

    @Override
    public final void a(Bundle extras)
    {
        ShareWithFacebook.log.info("AuthorizeDialogListener.onComplete()");
        com.a.a.l.a(activity.facebookSession, activity);
        // Posted with runOnUiThread, so the feed dialog opens on the UI thread whatever thread
        // delivers this callback.
        activity.runOnUiThread(new FeedDialogRunnable(this));
    }
}
