/*
 * Fetches the registration configuration for a locale. It stores a ClientConfigResult holding the
 * version, captcha URL and submit URL in its key's holder.
 */
package com.evernote.client.auth;

import org.json.JSONObject;

final class RegistrationUrlsTask implements Runnable {

    final AuthService owner;
    final String url;
    final String locale;
    final AuthTask request;

    RegistrationUrlsTask(AuthService owner, String url, String locale, AuthTask task) {
        this.owner = owner;
        this.url = url;
        this.locale = locale;
        this.request = task;
    }

    @Override
    public final void run() {
        ClientConfigResult result = new ClientConfigResult();

        try {

            JSONObject json = AuthRequests.initCreateUser(owner.account.getConnectionConfig(), url, locale);
            String version = json.getString("version");
            String captcha = json.getString("captcha");
            String register = json.getString("submit");
            // success and the fields are set only after all three keys were read. A missing key
            // leaves them unset, and the catch reports failure with the exception text.
            result.success = true;
            result.clientVersion = version;
            result.captchaUrl = captcha;
            result.registerUrl = register;

        } catch (Exception e) {
            owner.LOG.c("error geting registration urls", e);
            result.success = false;
            result.error = e.toString() + " " + e.getMessage();
        }
        ((ResultHolder) owner.results.get(request)).result = result;
    }
}
