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
      result = this.manager.performLogin(this.task.key, this.task.retryCount, this.task.password, this.task.username);
      if (result.status)
      {
        EvernoteSession session = result.session;
        if (session != null)
        {
          LoginInfo loginInfo = new LoginInfo(true, session.getUserInfo().getUsername(), null, this.task.key, null, null, session.getProtocolVersion());
          loginInfo.updateFrom(session);
          // Matched by the task's password and key fields; an account is added only when none
          // matches.
          AccountInfo accountInfo = AccountManager2.getInstance().findAccount(this.task.password, this.task.key);
          if (accountInfo == null)
            accountInfo = AccountManager2.getInstance().addAccount(loginInfo);
          result.loginInfo = loginInfo;
          AuthService.LOGGER.a("Account info update before: " + accountInfo);
          if (accountInfo != null)
          {
            // Bootstrap details are applied before the account info update below.
            BootstrapInfoHelper.apply(this.manager.context, accountInfo, this.manager.bootstrapInfo, this.manager.bootstrapServer);
            if (this.manager.bootstrapServer != null)
              accountInfo.setBootstrapServer(this.manager.bootstrapServer, this.manager.bootstrapServerName);
            AccountManager2.getInstance().updateAccountInfo(loginInfo, session.getUserInfo(), session.getNoteStoreUrl(), session.getWebPrefixUrl());
          }
          AuthService.LOGGER.a("Account info update after: " + accountInfo.toDebugString());
        }
      }
      else
      {
        AuthService.LOGGER.d("error logging in user");
      }
    }
    catch (Exception e)
    {
      AuthService.LOGGER.c("error logging in user", e);
      result.status = false;
      result.error = e.toString();
    }
    ((ResultHolder)this.manager.results.get(this.task)).result = result;
  }
}
