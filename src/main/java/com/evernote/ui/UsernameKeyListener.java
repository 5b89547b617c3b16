/*
 * Enter or D-pad center in the username field moves focus to the password field on key down. Both
 * the down and up events for these keys are consumed, while every other key passes through
 * unhandled.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.View;

final class UsernameKeyListener
    implements View.OnKeyListener
{
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent keyEvent)
    {
        boolean returnStatus;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                fragment.passwordField.requestFocus();
            }
            returnStatus = true;
            break;
        default:
            returnStatus = false;
            break;
        }

        return returnStatus;
    }

    final LoginFragment fragment;

    UsernameKeyListener(LoginFragment frag)
    {
        fragment = frag;
    }

}
