/*
 * Routes clicks on the captcha screen to its fragment: confirm submits the typed answer, refresh
 * loads a new captcha, and clicks on any other view are ignored.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.food.R;

final class CaptchaClickListener implements View.OnClickListener {
    final CaptchaFragment captchaFragment;

    CaptchaClickListener(CaptchaFragment captchaFragment) {
        this.captchaFragment = captchaFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                this.captchaFragment.submitCaptcha();
                return;
            case R.id.refresh_captcha:
                this.captchaFragment.resetCaptcha();
                return;
            default:
                return;
        }
    }
}
