/*
 * A callback that receives the account and the key of the setting that changed.
 */
package com.evernote.client.session.account;

import com.evernote.client.dao2.AccountInfo;

/** Told when a stored setting of an account changes. */
public interface AccountSettingsListener {
    void onSettingChanged(AccountInfo account, String key);
}
