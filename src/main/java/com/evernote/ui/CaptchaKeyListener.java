/*
 * Submits the captcha when Enter goes down in the answer field. Every Enter event, down or up, is
 * consumed, so the field never handles Enter itself; other keys pass through.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.View;

final class CaptchaKeyListener implements View.OnKeyListener {
    final CaptchaFragment captchaFragment;

    CaptchaKeyListener(CaptchaFragment captchaFragment) {
        this.captchaFragment = captchaFragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                this.captchaFragment.submitCaptcha();
            }
            return true;
        }
        return false;
    }
}
