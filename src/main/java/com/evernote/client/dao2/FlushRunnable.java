/*
 * Refreshes bootstrap info for every account held by the owning AccountManager2, using that
 * class's static context.
 */
package com.evernote.client.dao2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FlushRunnable implements Runnable {

  final AccountManager2 owner;

  FlushRunnable(AccountManager2 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    List<AccountInfo> list = new ArrayList<AccountInfo>(owner.accounts.values());
    AccountInfo account;
    // The update call sits in the loop's step clause, so it runs for each account just after
    // next() assigns it. Iteration is over a copy of the accounts taken first.
    for (Iterator iterator = list.iterator(); iterator.hasNext(); BootstrapInfoHelper.updateBootstrapInfoForAccount(AccountManager2.context, account)) {
      account = (AccountInfo) iterator.next();
    }
  }
}
