/*
 * Screen for requesting a password reset. The field is prefilled with the last attempted login id,
 * and the confirm button starts a ResetPasswordTask with the entry split into email or username.
 * Success shows a toast and returns to the login screen. A failure dialog is built by createDialog
 * for the id in errorCode; after showPendingError it is shown at the next onResume.
 */
package com.evernote.ui;

import a.b.b_2;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.evernote.client.auth.AuthService;
import com.evernote.food.R;
import com.evernote.ui.food.StateFlags;

/**
 * Asks the service to mail a password reset for a username or email. 141: progress, 142: error,
 * 143: error that offers registration.
 */
public class ResetPasswordFragment extends BaseLoginFragment
{
    static final b_2 log = a.b.c.a(ResetPasswordFragment.class);

    Integer errorCode;
    String errorMessage;
    StateFlags settings = StateFlags.getInstance();
    AuthService accountManager;
    /**
     * Set by showPendingError and cleared once the dialog has been shown in onResume.
     */
    private boolean showOnResume = false;
    private EditText identifierField;
    private AsyncTask resetTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        accountManager = AuthService.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.reset_password_fragment, container, false);
        identifierField = (EditText) root.findViewById(R.id.email);
        // Prefills with the id stored under PREF_ATTEMPTED_USER_ID in LOGIN_PREF; when that key is
        // absent the default is null.
        identifierField.setText(activity.getSharedPreferences("LOGIN_PREF", 0).getString("PREF_ATTEMPTED_USER_ID", null));
        root.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                resetPassword();
            }
        });
        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is cleared before showing, so each pending error appears once rather than on
        // every resume.
        if (showOnResume && errorCode != null) {
            showOnResume = false;
            activity.showTrackedDialog(errorCode);
        }
    }

    @Override
    public void onDestroy()
    {
        // The request still in flight is cancelled with interruption allowed when the fragment is
        // destroyed.
        if (resetTask != null) {
            resetTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public final int getLayoutResId()
    {
        return 7;
    }

    @Override
    protected final Dialog createDialog(int id)
    {
        switch (id) {
        case 141:
            return activity.createProgressDialog(getString(R.string.please_wait));
        case 142:
            return activity.createAlertDialog(getString(R.string.password_reset_failure), errorMessage, getString(R.string.ok));
        // Besides OK, this dialog offers a create-account button that navigates to the
        // registration screen.
        case 143:
            return activity.createThreeButtonDialog(getString(R.string.password_reset_failure), errorMessage,
                getString(R.string.ok), getString(R.string.create_account), new Runnable() {
                    @Override
                    public void run()
                    {
                        activity.navigateTo(LoginActivity.registrationTag);
                    }
                });
        // Ids this fragment does not handle yield null.
        default:
            return null;
        }
    }

    final void resetPassword()
    {
        String identifier = identifierField.getText().toString().trim();
        String username = identifier.contains("@") ? null : identifier;
        String email = identifier.contains("@") ? identifier : null;
        // Any earlier request is cancelled, so only the latest press has a task in flight.
        if (resetTask != null) {
            resetTask.cancel(true);
        }
        resetTask = new ResetPasswordTask(this, email, username);
        resetTask.execute(new Void[0]);
    }

    final void onResetSuccess()
    {
        Toast.makeText(activity, R.string.password_reset, Toast.LENGTH_LONG).show();
        // Pops the back stack to the login screen's entry instead of removing only this fragment.
        activity.popBackStackTo(LoginActivity.loginTag);
    }

    /**
     * Only sets the flag; the dialog waits for onResume, so it is not shown while the fragment is
     * paused.
     */
    static void showPendingError(ResetPasswordFragment fragment)
    {
        fragment.showOnResume = true;
    }
}
