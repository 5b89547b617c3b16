/*
 * Decides after each password edit whether sign-in is enabled, using the new password length and
 * the username text read from the activity it was built with. The other two TextWatcher callbacks
 * do nothing.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class AuthenticationPasswordTextWatcher
    implements TextWatcher
{
    final AuthenticationActivity activity;
    
    public AuthenticationPasswordTextWatcher(AuthenticationActivity authenticationActivity)
    {
        activity = authenticationActivity;
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        boolean enabled = false;
        // Worked example: a 5-character password disables sign-in whatever the username holds,
        // while a 6-character password with the username "a" enables it.
        int i = s.length();
        // Sign-in is enabled only for a 6–64 character password and a 1–255 character username.
        // Evaluated on password edits only.
        if(i >= 6 && i <= 64)
        {
            int j = activity.usernameView.getText().toString().length();
            if(j > 0 && j <= 255)
                enabled = true;
        }
        AuthenticationActivity.setSignInEnabled(activity, enabled);
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int start, int before, int count)
    {
    	
    }
}
