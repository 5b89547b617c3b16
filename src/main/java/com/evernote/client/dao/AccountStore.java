/*
 * Holds one process-wide instance set by setUsageTracker; getInstance returns null until then. The
 * final methods all funnel into the subclass's event and reset.
 */
package com.evernote.client.dao;

import com.evernote.client.session.LoginInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the sessions (uses of the app) per login, so sync can report them as usage metrics.
 */
public abstract class AccountStore {

  private static AccountStore instance;

  /**
   * Shared map for subclasses; this class itself never reads it.
   */
  protected Map sessions = new HashMap();

  public static AccountStore getInstance() {
    return instance;
  }

  public static void setUsageTracker(AccountStore tracker) {
    instance = tracker;
  }

  public abstract void event(LoginInfo loginInfo);

  public abstract int getSessionCount(LoginInfo loginInfo);

  public abstract void reset(LoginInfo loginInfo);

  /**
   * Delegates to reset, so the counts for this login are cleared once they have been sent.
   */
  public final void markSessionsSent(LoginInfo loginInfo) {
    reset(loginInfo);
  }

  public final void setLoginInfo(LoginInfo loginInfo) {
    event(loginInfo);
  }

  public final void save(LoginInfo loginInfo) {
    event(loginInfo);
  }

  public final void update(LoginInfo loginInfo) {
    event(loginInfo);
  }
}
