package com.evernote.client.auth;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.BootstrapInfoHelper;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;

/**
 * Logs in for one AccountKey and, on success with a session, finds or creates the stored account
 * and refreshes it from the session. The outcome is always written to the holder kept in the
 * manager's results under this task.
 */
final class LoginRunnable
  implements Runnable
{
  final AuthService manager;
  final AccountKey task;

  LoginRunnable(AuthService manager, AccountKey task)
  {
    this.manager = manager;
    this.task = task;
  }

  @Override
  public final void run()
  {
    // Starts with a fresh result so that a throw before performLogin returns still leaves a failed
    // result to publish.
    LoginResult result = new LoginResult();
    try
    {
      result = this.manager.performLogin(this.task.key, this.task.retryCount, this.task.username, this.task.password);
      if (result.success)
      {
        EvernoteSession session = result.session;
        if (session != null)
        {
          String user = session.getUserInfo().getUsername();
          // the account's own files and database (nothing else sets them; meals and sync need them)
          LoginInfo loginInfo = new LoginInfo(true, user, null, this.task.key, new java.io.File(this.manager.appContext.getFilesDir(), user).getPath(), user, session.getProtocolVersion());
          loginInfo.updateFrom(session);
          // Matched by the task's password and key fields; an account is added only when none
          // matches.
          AccountInfo accountInfo = AccountManager2.getInstance().findAccount(this.task.username, this.task.key);
          if (accountInfo == null)
            accountInfo = AccountManager2.getInstance().addAccount(loginInfo);
          result.loginInfo = loginInfo;
          AuthService.LOG.a("Account info update before: " + accountInfo);
          if (accountInfo != null)
          {
            // Bootstrap details are applied before the account info update below.
            BootstrapInfoHelper.applyBootstrapProfile(this.manager.appContext, accountInfo, this.manager.bootstrapProfile, this.manager.serverUrl);
            if (this.manager.serverUrl != null)
              accountInfo.setBootstrapServer(this.manager.serverUrl, 0);
            AccountManager2.getInstance().updateAccountInfo(loginInfo, session.getUserInfo(), session.getNoteStoreUrl(), session.getWebPrefixUrl());
          }
          AuthService.LOG.a("Account info update after: " + (accountInfo == null ? null : accountInfo.toDebugString()));
        }
      }
      else
      {
        AuthService.LOG.d("error logging in user");
      }
    }
    catch (Exception e)
    {
      AuthService.LOG.c("error logging in user", e);
      result.success = false;
      result.error = e.toString();
    }
    ((ResultHolder)this.manager.results.get(this.task)).result = result;
  }
}
