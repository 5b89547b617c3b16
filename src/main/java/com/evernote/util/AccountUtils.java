/*
 * Looks up Android accounts through AccountManager, optionally filtered by type, and returns the
 * first one that has a non-empty name; getFirstAccountName relies on getAccountNames packing named
 * accounts at the front of its array.
 */
package com.evernote.util;

import a.b.b_2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

public class AccountUtils {

    private static final b_2 logger = a.b.c.a(AccountUtils.class);

    /**
     * An empty string comes back only when the manager lists no accounts of the requested type.
     */
    public static String getFirstAccountName(Context context, String accountType) {
        String[] names = getAccountNames(context, accountType);
        if (names != null && names.length > 0) {
            return names[0];
        }
        return "";
    }


    private static String[] getAccountNames(Context context, String accountType) {
        int count = 0;
        AccountManager accountManager;
        Account[] accounts;
        accountManager = AccountManager.get(context);
        // A null or empty type lists accounts of every type.
        if (!TextUtils.isEmpty(accountType)) {
            accounts = accountManager.getAccountsByType(accountType);
        }
        else {
            accounts = accountManager.getAccounts();
        }
        // Sized for all accounts, but unnamed ones are skipped, so any slots at or past the final
        // count stay null.
        String[] accountNames = new String[accounts.length];
        for (final Account account : accounts) {
            logger.a("account name=" + account.name + " type=" + account.type + " string=" + account.toString());
            if (!TextUtils.isEmpty(account.name)) {
                accountNames[count] = account.name;
                count++;
            }
        }
        return accountNames;
    }

}
