/*
 * Worker-side job for a bootstrap lookup queued by getBootstrapInfo2. It asks a BootstrapManager
 * built from the owner's client factory for the bootstrap response, copies its server URL into the
 * owner and its info into a BootstrapLoginResult, and stores that result in the holder mapped to
 * its key. A null response or any exception yields success=false, and UnsupportedVersionException
 * is not logged.
 */
package com.evernote.client.auth;

import com.evernote.client.session.BootstrapManager;
import com.evernote.client.session.BootstrapResponse;
import com.evernote.client.session.UnsupportedVersionException;

final class BootstrapInfoTask implements Runnable {

    final AuthService owner;
    final AuthTask request;

    BootstrapInfoTask(AuthService owner, AuthTask task) {
        this.owner = owner;
        this.request = task;
    }

    @Override
    public final void run() {
        AuthService.LOG.a("getBootstrapInfoInternal() - getting bootstrap info from server");
        BootstrapLoginResult result = new BootstrapLoginResult();

        try {
            BootstrapManager bm = new BootstrapManager(owner.account);
            BootstrapResponse bsInfo = bm.getBootstrapResponse();
            if (bsInfo != null) {
                owner.serverUrl = bsInfo.getServerUrl();
                result.bootstrapInfo = bsInfo.getBootstrapInfo();
                result.success = true;
            } else {
                AuthService.LOG.d("null bootstrap info");
                result.success = false;
            }
        } catch (UnsupportedVersionException e) {
            result.success = false;
        } catch (Exception e) {
            result.success = false;
            AuthService.LOG.c("exception while getting bootstrap info", e);
        }
        ((ResultHolder) owner.results.get(request)).result = result;
    }
}
