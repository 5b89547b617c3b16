/*
 * Fetches bootstrap login info off the main thread and routes the result back to the owning
 * LoginActivity. Before the fetch, onPreExecute shows tracked dialog 181 unless the current
 * fragment is a LandingFragment. doInBackground asks the AuthService for the info. onPostExecute
 * removes that dialog, then either stores the result and forwards the BootstrapInfo to the current
 * fragment, or reports an error. A LandingFragment gets the error inline as a message; any other
 * fragment gets tracked dialog 182.
 */
package com.evernote.ui;

import android.os.AsyncTask;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.BootstrapLoginResult;
import com.evernote.client.net.NetworkUtils;
import com.evernote.food.R;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.edam.userstore.BootstrapProfile;

final class BootstrapInfoTask extends AsyncTask<Void, Void, BootstrapLoginResult> {

    final LoginActivity activity;

    @Override
    protected final BootstrapLoginResult doInBackground(Void... params)
    {
        return fetchBootstrapInfo();
    }

    @Override
    protected final void onPostExecute(BootstrapLoginResult response)
    {
        handleBootstrapResponse(response);
    }

    @Override
    protected final void onPreExecute()
    {
        LoginActivity.log.b("getBootstrapInfo() - onPreExecute()");
        if (!(activity.fragment instanceof LandingFragment)) {
            activity.showTrackedDialog(181);
        }
    }

    private BootstrapLoginResult fetchBootstrapInfo()
    {
        LoginActivity.log.a("getBootstrapInfo() - doInBackground()");
        return AuthService.getInstance(activity).getBootstrapInfo2();
    }

    private void handleBootstrapResponse(BootstrapLoginResult response)
    {
        LoginActivity.log.a("getBootstrapInfo() - onPostExecute() response="+response);
        // The task can finish after the activity is gone, so a destroyed activity ends handling
        // here, before any dialog or field is touched.
        if (activity.destroyed) {
            return;
        }

        activity.removeTrackedDialog(181);

        if (response.success) {
            activity.loginInfo = response;
            BootstrapInfo bootstrapInfo = response.bootstrapInfo;
            if (bootstrapInfo != null) {
                // Only the first profile in the bootstrap info becomes the active profile. A
                // successful response with a null BootstrapInfo falls through to the error path
                // below.
                AuthService.getInstance(activity).setBootstrapProfile(
                        bootstrapInfo.getProfiles().get(0));

                if (activity.fragment != null) {
                    activity.fragment.onEventReceived(bootstrapInfo);
                }

                return;
            }
        }

        // an error occurred. show appropriate dialog.
        if (activity.fragment != null && activity.fragment instanceof LandingFragment) {
            // The error text tells an unreachable network apart from any other failure to reach
            // the server.
            String errMsg = NetworkUtils.isNetworkUnreachable(activity) ?
                    activity.getString(R.string.contacting_server_failed_network) :
                    activity.getString(R.string.contacting_server_failed);
            ((LandingFragment)activity.fragment).showBootstrapError(errMsg);
        }
        else {
            activity.showTrackedDialog(182);
        }
    }

    BootstrapInfoTask(LoginActivity activity)
    {
        super();
        this.activity = activity;
    }
}
