/*
 * Reads the account and data-dir strings from a command's args and picks a LoginInfo in a fixed
 * order. When the combination cannot be served it prints a hint and returns null;
 * CliSession.getNoteStore calls it first.
 */
package com.evernote.client.andrcli;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.Map;

/**
 * The login a command works on: account and datadir together name a local database; account alone
 * a stored account; neither the signed-in account. Problems are printed and give null.
 */
final class LoginResolver {
    static LoginInfo resolveLogin(PrintStream out, Map opts) {
        String account = (String) opts.get("account");
        String dataDir = (String) opts.get("data-dir");
        // With both values given, a LoginInfo is built directly with no lookup in AccountManager2,
        // so the account need not be stored.
        if (account != null && dataDir != null)
            return new LoginInfo(false, account, null, null, dataDir, account, null);
        if (dataDir != null) {
            out.printf("Option account <account> is needed with datadir\n");
            return null;
        }
        AccountManager2 accounts = AccountManager2.getInstance();
        if (account == null) {
            AccountInfo active = accounts.getAccount();
            if (active != null)
                return active.getLoginInfo();
            out.printf("No account signed in: give account <account> datadir <data-dir>\n");
            return null;
        }
        // Compares usernames ignoring case and returns the first stored account that matches; for
        // example, account USER1 finds a stored user1.
        for (AccountInfo info : accounts.getAccounts())
            if (account.equalsIgnoreCase(info.getLoginInfo().getUsername()))
                return info.getLoginInfo();
        out.printf("No stored account(%s)\n", account);
        return null;
    }
}
