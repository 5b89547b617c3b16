/*
 * Runs one sign-in attempt in the background for LoginFragment. Before running, it records dialog
 * 41 as pending, marks the login session ready and shows that dialog. The background step calls
 * login2 on the fragment's AuthService. Afterwards it clears the pending dialog and removes dialog
 * 41. It passes the result to handleLoginResponse unless the fragment has finished, the activity
 * is gone or the task was cancelled.
 */
package com.evernote.ui;

import android.os.AsyncTask;

import com.evernote.client.auth.LoginResult;

final class LoginTask extends AsyncTask<Void, Void, LoginResult> {

    final LoginFragment fragment;
    final String username;
    final String password;

    @Override
    protected final LoginResult doInBackground(Void... params)
    {
        return performLogin();
    }

    @Override
    protected final void onPostExecute(LoginResult response)
    {
        handleLoginResult(response);
    }

    @Override
    protected final void onPreExecute()
    {
        LoginFragment.LOG.b("login() - onPreExecute()");

        fragment.pendingDialog = 41;
        fragment.loginSession.setReady(true);
        fragment.activity.showTrackedDialog(41);
    }

    private LoginResult performLogin()
    {
        LoginFragment.LOG.b("login() - doInBackground()");
        LoginFragment.LOG.b("signIn()::username=" + username);
        return fragment.serviceClient.login2(username, password);

    }

    private void handleLoginResult(LoginResult response)
    {
        LoginFragment.LOG.a("login() - onPostExecute() response="+response);
        if (fragment.finished || fragment.activity == null) {
            return;
        }

        fragment.pendingDialog = null;
        fragment.activity.removeTrackedDialog(41);
        // The progress dialog is removed before this check, so a cancelled attempt still takes the
        // dialog down.
        if (isCancelled()) {
            return;
        }

        fragment.handleLoginResponse(response, username);

    }

    LoginTask(LoginFragment frag, String uname, String pass)
    {
    	super();
    	fragment = frag;
        username = uname;
        password = pass;
    }

}
