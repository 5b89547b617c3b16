/*
 * Fetches registration URLs for the app's client name in the background on behalf of
 * LandingFragment. onPreExecute shows the fragment's wait dialog. onPostExecute removes that
 * dialog. Then, if the fragment is still active, the task was not cancelled and the network is up,
 * it opens login when clientVersion is "1", opens registration for any other successful result,
 * and otherwise shows the registration error.
 */
package com.evernote.ui;

import android.os.AsyncTask;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.ClientConfigResult;
import com.evernote.config.AppConfig;

final class RegistrationUrlsTask extends AsyncTask<Void, Void, ClientConfigResult>
{
  final LandingFragment fragment;

  RegistrationUrlsTask(LandingFragment paramLandingFragment)
  {
    this.fragment = paramLandingFragment;
  }

  private ClientConfigResult requestUrls()
  {
    LandingFragment.log.b("getRegistrationUrls() - doInBackground()");
    AuthService localAuthService = AuthService.getInstance(this.fragment.getActivity());
    AppConfig localAppConfig = AppConfig.getInstance();
    return localAuthService.getRegistrationUrls(localAppConfig.getClientName());
  }

  private void handleUrls(ClientConfigResult paramClientConfigResult)
  {
    LandingFragment.log.a("getRegistrationUrls() - onPostExecute() response=" + paramClientConfigResult);
    // The dialog is removed only while the fragment is unfinished and still has its activity.
    if ((!this.fragment.finished) && (this.fragment.activity != null))
    {
      this.fragment.activity.removeTrackedDialog(121);
      if (!isCancelled())
      {
        LandingFragment.log.a("useRegistrationUrls " + paramClientConfigResult);
        // When offline, checkNetwork has already shown its own dialog, so no registration error is
        // added.
        if (this.fragment.checkNetwork())
        {
          if ((paramClientConfigResult != null) && (paramClientConfigResult.success))
          {
            if ("1".equals(paramClientConfigResult.clientVersion))
              this.fragment.openLogin();
            else
              this.fragment.startRegistration();
          }
          else
          {
            this.fragment.showRegistrationError();
          }
        }
      }
    }
  }

  protected final ClientConfigResult doInBackground(Void[] paramArrayOfVoid)
  {
    return requestUrls();
  }

  protected final void onPostExecute(ClientConfigResult paramClientConfigResult)
  {
    handleUrls(paramClientConfigResult);
  }

  protected final void onPreExecute()
  {
    LandingFragment.log.b("getRegistrationUrls() - onPreExecute()");
    this.fragment.showWaitDialog();
  }
}
