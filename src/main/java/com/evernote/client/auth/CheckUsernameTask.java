/*
 * Asks AuthRequests for a status code for the username and stores a UsernameCheckResult in its
 * key's holder.
 */
package com.evernote.client.auth;

final class CheckUsernameTask implements Runnable {

    final AuthService owner;
    final String username;
    final String url;
    final AuthTask request;

    CheckUsernameTask(AuthService owner, String username, String url, AuthTask request) {
        this.owner = owner;
        this.username = username;
        this.url = url;
        this.request = request;
    }

    @Override
    public final void run() {
        UsernameCheckResult result = new UsernameCheckResult();
        result.username = this.username;

        try {
            int error = AuthRequests.checkUsername(owner.account.getConnectionConfig(), this.url, this.username);
            result.success = true;
            // Only 200 counts as free. Any other code, for example 409, marks the name taken and
            // is kept in error; success=false means an exception, not a taken name.
            if (error == 200) {
                result.taken = false;
            } else {
                result.taken = true;
                result.error = error;
            }
        } catch (Exception e) {
            owner.LOG.c("error geting registration urls", e);
            result.success = false;
        }
        ((ResultHolder) owner.results.get(request)).result = result;
    }
}
