/*
 * Routes button clicks to AuthenticationActivity by view id. The sign-in button calls
 * dismissAllDialogs, the sign-out button calls confirmLogout, and a click from any other view does
 * nothing, so the default case is a deliberate no-op.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.food.R;

final class AuthButtonClickListener
    implements android.view.View.OnClickListener
{
  final AuthenticationActivity activity;

    AuthButtonClickListener(AuthenticationActivity authenticationActivity )
    {
        activity = authenticationActivity;
    }

    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
            default:
                break;

            case R.id.btn_sign_in:
                activity.dismissAllDialogs();
                break;

            case R.id.btn_sign_out:
                activity.confirmLogout();
                break;
        }
    }
}
