/*
 * Callback that receives the account and the server update count whenever a sync observes that
 * count change.
 */
package com.evernote.client.sync.service;

import com.evernote.client.session.LoginInfo;

public interface ProgressListener {
  void onProgress(final LoginInfo loginInfo, final long updateCount);
}
