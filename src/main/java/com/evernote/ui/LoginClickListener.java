/*
 * One click listener is shared by the sign-in button, the forgot-password text and the
 * switch-service button. It dispatches on the clicked view's id to the matching LoginFragment call
 * or activity navigation, and ignores clicks from any other view.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.food.R;

final class LoginClickListener
    implements View.OnClickListener
{

    final LoginFragment fragment;

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v)
    {
        switch (v.getId()) {
            default:
                break;
            case R.id.btn_sign_in:
                fragment.signIn();
                break;
            case R.id.forgot_password:
                fragment.activity.navigateTo(LoginActivity.resetPasswordTag);
                break;
            case R.id.switch_service_button:
                fragment.switchService();
                break;
        }
    }

    LoginClickListener(LoginFragment frag)
    {
        fragment = frag;
    }

}
