/*
 * Downloads the captcha bytes named by its key through AuthRequests, using the owner's connection
 * config. It decodes them with BitmapFactory and stores a CaptchaResult in the key's holder. A
 * null or zero-length download, or any exception, gives success=false.
 */
package com.evernote.client.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class CaptchaTask implements Runnable {

    final AuthService owner;
    final UsernameKey request;

    CaptchaTask(AuthService owner, UsernameKey request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        CaptchaResult result = new CaptchaResult();

        try {

            byte[] data = AuthRequests.download(owner.account.getConnectionConfig(), this.request.key, this.request.value);
            if (data != null && data.length > 0) {
                Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
                result.image = image;
                result.success = true;
            } else {
                result.success = false;
            }
        } catch (Exception e) {
            owner.LOG.c("error geting registration urls", e);
            result.success = false;
        }
        ((ResultHolder) owner.results.get(request)).result = result;
    }
}
