/*
 * Reads the active account when tapped; with no account or no set-password URL the tap does
 * nothing. Otherwise the URL is parsed into a Uri and handed to an ACTION_VIEW intent through the
 * fragment's launchActivity.
 */
package com.evernote.food;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;

/** The set-up-account section: opens the account's set-password page. */
final class SetupAccountClickListener implements View.OnClickListener {
    final MenuDrawerFragment fragment;

    SetupAccountClickListener(MenuDrawerFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        AccountInfo account = AccountManager2.getInstance().getActiveAccount();
        if (account != null && account.getSetPasswordUrl() != null) {
            fragment.launchActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(account.getSetPasswordUrl())));
        }
    }
}
