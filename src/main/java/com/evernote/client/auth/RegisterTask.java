/*
 * Sends the sign-up held in its SignUpKey through AuthRequests.createUser and stores an
 * ErrorResult in the key's holder.
 */
package com.evernote.client.auth;

import org.json.JSONArray;
import org.json.JSONObject;

final class RegisterTask implements Runnable {

    final AuthService owner;
    final String url;
    final SignUpKey request;
    final String captcha;
    final String submitUrl;

    RegisterTask(AuthService owner, String url, SignUpKey request, String captcha, String submitUrl) {
        this.owner = owner;
        this.url = url;
        this.request = request;
        this.captcha = captcha;
        this.submitUrl = submitUrl;
    }

    @Override
    public final void run() {
        ErrorResult result = new ErrorResult();
        try {
            JSONObject json = AuthRequests.createUser(owner.account.getConnectionConfig(), url, captcha, request.email, request.username, request.password, request.captcha, submitUrl, request.code);
            // The response's success flag decides the outcome. When it is false, the errors array
            // is turned into numeric codes by parseRegisterErrors.
            if (json.getBoolean("success")) {
                AuthService.LOG.a("register - success!");
                result.success = true;
            } else {
                AuthService.LOG.a("register - failure!");
                result.success = false;
                JSONArray errors = json.getJSONArray("errors");
                result.errors = AuthService.parseRegisterErrors(errors);
                AuthService.LOG.d("error registering new user");
            }
        } catch (Exception e) {
            AuthService.LOG.c("error registering new user", e);
            result.success = false;
            // Any exception, including a missing success or errors key, reports the single code
            // 18, the value mapRegisterErrorCode uses for unknown errors.
            result.errors = new int[]{18};
        }
        ((ResultHolder) owner.results.get(request)).result = result;
    }
}
