/*
 * Re-runs login for an account already stored and refreshes its saved LoginInfo from the new
 * session. It then persists the account and updates it from the session, and stores the outcome in
 * the task's ResultHolder. Unlike the first login, it never adds an account.
 */
package com.evernote.client.auth;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;

final class RefreshLoginRunnable
  implements Runnable
{
  final AuthService manager;
  final AccountKey task;

  RefreshLoginRunnable(AuthService manager, AccountKey task)
  {
    this.manager = manager;
    this.task = task;
  }

  @Override
  public final void run()
  {
    LoginResult result = new LoginResult();
    try
    {
      // If this throws, result stays the fresh failure object from above with the error text
      // filled in.
      result = this.manager.performLogin(this.task.key, this.task.retryCount, this.task.username, this.task.password);
      if (result.success)
      {
        EvernoteSession session = result.session;
        if (session != null)
        {
          // A missing account makes the next line throw NullPointerException, which the catch
          // turns into a failed result.
          AccountInfo accountInfo = AccountManager2.getInstance().findAccount(this.task.username, this.task.key);
          LoginInfo loginInfo = accountInfo.getLoginInfo();
          loginInfo.updateFrom(session);
          // Persisting comes before updateAccountInfo, so the refreshed login data is saved even
          // if that update throws.
          accountInfo.persist();
          result.loginInfo = loginInfo;
          AuthService.LOG.a("Account info update before: " + accountInfo);
          AccountManager2.getInstance().updateAccountInfo(loginInfo, session.getUserInfo(), session.getNoteStoreUrl(), session.getWebPrefixUrl());
          AuthService.LOG.a("Account info update after: " + accountInfo);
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
