/*
 * Sign-in task for AuthenticationActivity. Before it starts, it shows a tracked progress dialog.
 * The login manager then signs in with the login info and username off the UI thread. Afterwards
 * the dialog is removed and the result goes to the activity's handleLoginStatus2. The activity's
 * destroyed2 flag decides whether the result is used at all.
 */
package com.evernote.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.evernote.client.auth.LoginResult;
import com.evernote.client.session.LoginInfo;

final class AuthenticationLoginTask
    extends AsyncTask
{
  final AuthenticationActivity activity;
  final LoginInfo loginInfo;
  final String username;
  
    AuthenticationLoginTask(AuthenticationActivity authenticationActivity,LoginInfo info,String username)
    {
        activity = authenticationActivity;
        loginInfo = info;
        this.username = username;
    }
    
  @Override
  protected final Object doInBackground(Object[] params)
  {
      // Runs on the background thread, and whatever it returns is what onPostExecute receives.
      return loginInBackground();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
      // The cast assumes doInBackground returned a LoginResult or null.
      handleLoginResult((LoginResult)result);
  }

  @Override
  protected final void onPreExecute()
  {
      Log.i("AuthenticationActivity", "login() - onPreExecute()");
      // Dialog 41 stays up until handleLoginResult removes it.
      activity.showTrackedDialog(41);
  }
    
    private LoginResult loginInBackground()
    {
        Log.i("AuthenticationActivity", "login() - doInBackground()");
        Log.i("AuthenticationActivity", "signIn()::loginInfo=" + loginInfo);
        // Worker thread. The LoginResult, possibly null, goes to onPostExecute.
        return activity.loginManager.loginNewPassword(loginInfo, username);
    }
    
  private void handleLoginResult(LoginResult result)
  {
      Log.d("AuthenticationActivity", "login() - onPostExecute() response=" + result);
      // Skipped once the activity is destroyed. If cancelled, the dialog is still removed but the
      // result is ignored.
      if (!activity.destroyed2)
      {
        activity.removeTrackedDialog();
        if (!isCancelled())
          activity.handleLoginStatus2(result);
      }
  }
}
