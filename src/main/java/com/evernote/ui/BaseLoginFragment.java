/*
 * Base fragment for the login screens that keeps three values subclasses read: the owning
 * LoginActivity, whether the fragment is on screen, and whether it is done. The lifecycle
 * callbacks keep them current. Attach sets the activity and clears finished. Resume and pause
 * toggle visible. Destroy, or a stop while the activity is finishing, sets finished.
 * ResetPasswordTask checks finished and visible before it touches the activity's dialogs.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseLoginFragment extends Fragment
{

    /**
     * Set in both onAttach and onCreate; the cast throws ClassCastException if the host is not a
     * LoginActivity.
     */
    protected LoginActivity activity;
    protected boolean finished;
    protected boolean visible;

    public BaseLoginFragment()
    {
        visible = false;
        finished = false;
    }

    protected static Dialog createDefaultDialog()
    {
        return null;
    }

    /**
     * By default no dialog is built for any id; a subclass can override this to supply its own.
     */
    protected Dialog createDialog(int id)
    {
        return null;
    }

    public abstract int getLayoutResId();

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = (LoginActivity)activity;
        finished = false;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        activity = (LoginActivity)getActivity();
    }

    @Override
    public void onDestroy()
    {
        finished = true;
        super.onDestroy();
    }

    public void onEventReceived(com.evernote.edam.userstore.BootstrapInfo info)
    {
    }

    @Override
    public void onPause()
    {
        visible = false;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        visible = true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // A stop that is not part of finishing leaves finished false, so the fragment can come
        // back and resume.
        if(activity != null && activity.isFinishing())
            finished = true;
    }
}
