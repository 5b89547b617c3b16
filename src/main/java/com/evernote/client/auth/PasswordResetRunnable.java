/*
 * Sends a forgot-password request for a username or email and stores a PasswordResetResult in the
 * holder for its task key. The JSON reply's success flag sets the result, and on failure the
 * errors array is parsed into codes by the auth service.
 */
package com.evernote.client.auth;

import org.json.JSONObject;

final class PasswordResetRunnable
  implements Runnable
{
  final String email;
  final AuthTask key;
  final AuthService manager;
  final String serviceUrl;
  final String username;

  PasswordResetRunnable(AuthService manager, String serviceUrl, String username, String email, AuthTask key)
  {
    this.manager = manager;
    this.serviceUrl = serviceUrl;
    this.username = username;
    this.email = email;
    this.key = key;
  }

  @Override
  public final void run()
  {
    PasswordResetResult result = new PasswordResetResult();
    try
    {
      JSONObject response = AuthRequests.forgotPassword(this.manager.account.getHttpClient(), this.serviceUrl, this.username, this.email);
      // getBoolean and getJSONArray throw if the key is missing, and that lands in the catch
      // below.
      if (response.getBoolean("success"))
      {
        result.success = true;
      }
      else
      {
        result.success = false;
        result.errorCodes = AuthService.parseResetPasswordErrors(response.getJSONArray("errors"));
      }
    }
    catch (Exception e)
    {
      AuthService.LOG.c("error resetting password", e);
      result.success = false;
      // Any exception, from the network or from JSON, yields the single code 7 with success false.
      result.errorCodes = new int[] { 7 };
    }
    ((ResultHolder)this.manager.results.get(this.key)).result = result;
  }
}
