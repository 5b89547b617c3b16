/*
 * Base fragment that keeps what a host activity exchanges with it: the launch intent and request
 * code set before showing, and the result code and data read back afterwards. Navigation,
 * finishing and dialogs go through the FoodSherlockFragmentActivity it is attached to, so those
 * calls work only after onAttach. Subclasses override the empty hooks for showing, hiding, search,
 * keys and back.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.account.DaoLookup;
import com.evernote.food.dao.DaoSession;
import com.slidingmenu.lib.r;

/**
 * Base of the fragments that a FoodSherlockFragmentActivity hosts: launch intent and request code
 * in, result out, dialogs built by id through the host.
 */
public abstract class ActionBarHelper extends SherlockFragment
{
    protected FoodSherlockFragmentActivity activity;
    protected Intent fragmentIntent;
    /**
     * Stays -1 until setLaunchIntent supplies a code.
     */
    protected int requestCode = -1;
    /**
     * Starts as cancelled. Only setActivityResult or notifyDataChanged change it.
     */
    protected int resultCode = Activity.RESULT_CANCELED;
    protected Intent resultData;
    protected Menu optionsMenu;
    /**
     * True between onStop and the next onStart.
     */
    protected boolean stopped;
    protected boolean active;
    // The sliding menu's state while a SlidingMainActivity hosts the fragment; null elsewhere.
    protected r drawerState;

    public abstract int getFragmentType();

    public String getAnalyticsKey()
    {
        return null;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other kind of activity hosts the fragment.
        this.activity = (FoodSherlockFragmentActivity) activity;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop()
    {
        // The flag is set before the reel stops, so code run during the stop already sees the
        // fragment as stopped.
        stopped = true;
        stopImageReel();
        super.onStop();
    }

    // A drawer's work that stops with the screen (the menu drawer's image reel).
    protected void stopImageReel()
    {
    }

    /** The signed-in account, or null. */
    protected final AccountInfo getAccount()
    {
        return AccountManager2.getInstance().getActiveAccount();
    }

    /** The signed-in account's DAO session, or null. */
    public final DaoSession getDaoSession()
    {
        AccountInfo account = getAccount();
        // Looks up the DAO session from the active account's login info; with no account, returns
        // null.
        return account == null ? null : DaoLookup.getDao(account.getLoginInfo());
    }

    public final void setLaunchIntent(Intent intent, int requestCode)
    {
        fragmentIntent = intent;
        this.requestCode = requestCode;
    }

    public final int getRequestCode()
    {
        return requestCode;
    }

    public final int getResultCode()
    {
        return resultCode;
    }

    public final Intent getResultData()
    {
        return resultData;
    }

    public final void setActivityResult(int resultCode, Intent data)
    {
        this.resultCode = resultCode;
        resultData = data;
    }

    // A change of the shown data is reported to the host as an OK result.
    public final void notifyDataChanged()
    {
        // Only the code changes, and any result data set earlier is kept.
        resultCode = Activity.RESULT_OK;
    }

    public final void finishActivity()
    {
        // Finishing is sent to the host as a fragment action carrying the fragment's own request
        // code, so the host can match it to the launch.
        activity.handleFragmentAction(this, new Intent("ACTION_FRAGMENT_FINISHED"), requestCode);
    }

    public final void launchIntent(Intent intent)
    {
        // A request code of -1 tells the host that no result is expected.
        activity.handleFragmentAction(this, intent, -1);
    }

    public final void launchActivity(Intent intent)
    {
        startActivity(intent);
    }

    public final void showDialog(int id)
    {
        // The id is passed to the host's showErrorDialog.
        activity.showErrorDialog(id);
    }

    public Dialog createDialog(int id)
    {
        // Returns no dialog by default; subclasses return one for the ids they handle.
        return null;
    }

    public final Dialog buildDialog(int id)
    {
        return createDialog(id);
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void onSlidingStateChanged(r state)
    {
        drawerState = state;
    }

    public final AccountInfo getAccountInfo()
    {
        return AccountManager2.getInstance().getAccountInfo();
    }

    /** Which item the fragment shows, for a host that finds fragments again by it. */
    public String getViewId()
    {
        // Defaults to the analytics key, which is null unless a subclass overrides
        // getAnalyticsKey.
        return getAnalyticsKey();
    }

    public void onShown()
    {
    }

    public void onHidden()
    {
    }

    public void onRemoved()
    {
    }

    public void startSearch()
    {
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean handleBackPressed()
    {
        return false;
    }
}
