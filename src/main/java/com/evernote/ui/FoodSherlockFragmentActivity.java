/*
 * Single-fragment host: on a fresh start it adds the fragment from createFragment to the fragment
 * container under a fixed tag, and after a restore it finds that fragment again by that tag. The
 * fragment gets the first chance at key presses, search requests and dialog ids, and it can ask
 * the activity to finish with its result or to start another activity. Dialogs are shown and
 * removed by id through messages to dialogHandler, handled on the main thread in handleMessage,
 * and tracked in the dialogs map. Lifecycle callbacks keep a coarse state number and the destroyed
 * and stateSaved flags current.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.food.FoodActivity;
import com.evernote.food.R;
import com.evernote.ui.helpers.DialogRouter;
import com.evernote.ui.helpers.LifecycleGuard;
import com.evernote.util.DeviceUtils;

import java.util.HashMap;
import java.util.Iterator;

//
// An abstract Activity that hosts a single fragment.
//
// This layout has a container that gets pointed to a particular fragment.
//

public abstract class FoodSherlockFragmentActivity extends SherlockFragmentActivity implements Handler.Callback
{
    protected boolean destroyed = false;
    // True from onSaveInstanceState until the next resume.
    public boolean stateSaved = false;
    protected HashMap dialogs = new HashMap();
    // what 1 shows and what 2 dismisses the dialog with id arg1, built by buildDialog2.
    protected Handler dialogHandler = new Handler(this);

    /**
     * 0 after onStop, 1 after onStart or onPause, 2 after onResume; it starts at 0.
     */
    public int state = 0;
    public final int getState() {return state;}
    
    //
    // Instance variables
    //
    protected ActionBarHelper fragment = null;
    /**
     * Kept only when LifecycleGuard.canCreate lets onCreate continue; otherwise it stays null.
     */
    protected Bundle savedState = null;
    protected ActionBar actionBarHelper = null;

    // A host with a menu inflates getMenuResource() and routes item clicks to onMenuItemSelected.
    protected boolean usesMenu()
    {
        return false;
    }

    protected int getMenuResource()
    {
        return 0;
    }

    public boolean onMenuItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Both conditions must hold; a zero resource id falls through to the default menu
        // handling.
        if (usesMenu() && getMenuResource() != 0) {
            getSupportMenuInflater().inflate(getMenuResource(), menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The subclass hook is asked first, and only when it returns false does the default
        // handling run.
        return onMenuItemSelected(item) || super.onOptionsItemSelected(item);
    }
    
    protected int getLayoutId()
    {
        return R.layout.fragment_shell;
    }
    
    
    @Override
    public void setTitle(CharSequence title) 
    {
        super.setTitle(title);
        FoodActivity.setActionBarTitle(getSupportActionBar(), title);    
    }

    @Override
    public void setTitle(int titleId) 
    {
        super.setTitle(titleId);
        FoodActivity.setActionBarTitleRes(this, getSupportActionBar(), titleId);
    }
    
    //
    // LifeCycle Methods
    //
    
    @Override
    protected void onCreate(Bundle bundle)
    {
        Log.d("FoodSherlockFragmentActivity", "onCreate()" + getClass().getSimpleName());
        if(DeviceUtils.supportsRotation(this)) {
            // rotation allowed
        } else {
            // Lock to portrait unless the device supports rotation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        Window window = getWindow();
        // The window format is set before super.onCreate and setContentView, while the window is
        // still being set up.
        if (null != window) window.setFormat(PixelFormat.RGBA_8888);

        super.onCreate(bundle);
        
        setContentView(getLayoutId());
        actionBarHelper = getSupportActionBar();
        
        // A refusal returns here with the layout and action bar set up but with fragment and
        // savedState left null, so later forwarding to the fragment does nothing.
        if(!LifecycleGuard.canCreate(this, bundle == null)) return;
        
            savedState = bundle;
            
            //
            // The concrete Activity subclass will have a specific type of fragment created for that activity.
            //
            if ( bundle == null ) {
                
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    
                fragment = createFragment();
                if ( null != fragment ) {
                    // The FOOD_FRAGMENT tag is what the restore branch below looks up; a null
                    // fragment adds nothing and commits nothing.
                    fragmentTransaction.add( R.id.fragment_container, fragment, "FOOD_FRAGMENT");
                    fragmentTransaction.commit();
                }
            }
            else {
                //
                // Reattach to the fragment restored from the saved state
                //
                FragmentManager fragmentManager = getSupportFragmentManager();
                // After a restore Android has already re-added the fragment, so it is fetched
                // rather than created twice; the cast assumes the tagged fragment is an
                // ActionBarHelper.
                fragment = (ActionBarHelper)fragmentManager.findFragmentByTag("FOOD_FRAGMENT");
            }
    }

    protected void onStart()
    {
        Log.d("FoodSherlockFragmentActivity", "onStart()" + getClass().getSimpleName());
        super.onStart();
    
        Window window = getWindow();
        int width = WindowManager.LayoutParams.FILL_PARENT;
        int height = WindowManager.LayoutParams.FILL_PARENT;
        // Stretches the window to fill the screen in both directions on every start.
        window.setLayout(width, height);
        
        state = 1;
    }
    

    protected void onResume()
    {
        Log.d("FoodSherlockFragmentActivity", "onResume()" + getClass().getSimpleName());
        super.onResume();

        stateSaved = false;
        state = 2;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Set before super, so the flag is already true while the framework saves state.
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    public final void showErrorDialog(int id)
    {
        // Only posts the request; the dialog is built and shown when handleMessage runs.
        dialogHandler.sendMessage(dialogHandler.obtainMessage(1, id, -1));
    }

    public final void removeErrorDialog(int id)
    {
        dialogHandler.sendMessage(dialogHandler.obtainMessage(2, id, -1));
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Once the activity is destroyed or finishing, requests are consumed without touching any
        // dialog.
        if (destroyed || isFinishing()) return true;
        // Both codes first dismiss and unregister a showing dialog with the same id, so a repeated
        // show replaces it. Example: showErrorDialog(7) twice leaves one fresh dialog 7, and
        // removeErrorDialog(7) then dismisses it and builds nothing.
        Dialog dialog = (Dialog) dialogs.get(msg.arg1);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialogs.remove(Integer.valueOf(msg.arg1));
        }
        if (msg.what == 1) {
            dialog = buildDialog2(msg.arg1);
            // A null build means there is no dialog for that id, so nothing is shown or stored.
            if (dialog != null) {
                dialog.show();
                dialogs.put(msg.arg1, dialog);
            }
        }
        return true;
    }

    public final void dismissAllDialogs()
    {
        for (Iterator iter = dialogs.values().iterator(); iter.hasNext();) {
            Dialog dialog = (Dialog) iter.next();
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }
        dialogs.clear();
    }

    public final Dialog createDialog(String title, String message, String okText, boolean cancelable)
    {
        // The OK button has no listener, so pressing it just dismisses the dialog.
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
               .setPositiveButton(okText, null).setCancelable(cancelable).create();
    }

    public final Dialog createAlertDialog(String title, String message, String okText, DialogInterface.OnClickListener listener)
    {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
               .setPositiveButton(okText, listener).create();
    }

    public Dialog buildDialog2(int id) 
    {
        Log.d("FoodSherlockFragmentActivity", "buildDialog id=" + id);
        
        Dialog result = null;        
        if(fragment!=null){
            // Only ids that DialogRouter.handles accepts for the current fragment reach
            // fragment.buildDialog; with no fragment, or with any other id, the result is null.
            if(DialogRouter.handles(id, fragment)) {
                result = fragment.buildDialog(id);
                if(result != null) return result;
                return result;
            }
        }
        
        return result;        
    }
    
    protected void onPause()
    {
        Log.d("FoodSherlockFragmentActivity", "onPause()" + getClass().getSimpleName());
        super.onPause();
        
        state = 1;
    }
     
    protected void onStop()
    {
        Log.d("FoodSherlockFragmentActivity", "onStop()::" + getClass().getSimpleName());
        super.onStop();
        
        // Marking a finishing activity destroyed here makes handleMessage ignore dialog requests
        // posted before onDestroy.
        if ( isFinishing()) {
            destroyed = true;
        }
        
        state = 0;
    }    
        
    protected void onDestroy()
    {
        Log.d("FoodSherlockFragmentActivity", "onDestroy()::" + getClass().getSimpleName());
        
        // Set before dismissing, so any message still queued is dropped by handleMessage.
        destroyed = true;
        dismissAllDialogs();
        
        super.onDestroy();
    }
    
        
    //
    // Forwards a search request to the current fragment.
    //
    private void dispatchSearch()
    {
        if ( null != fragment ) {
            fragment.startSearch();
        }
    }
    
   
    //
    // The fragment gets the first chance to handle key presses.
    //
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ( null != fragment ) {
            // A true return from the fragment consumes the key; otherwise the default handling
            // runs.
            if ( fragment.handleKeyDown(keyCode, event) ) return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    

    
    public void handleFragmentAction(Fragment sender, Intent intent, int requestCode)
    {
        try {
            // check for a finished action
            if ("ACTION_FRAGMENT_FINISHED".equals(intent.getAction()))
            {
                if(fragment != null) {
                    setResult(fragment.getResultCode(), fragment.getResultData());
                }                

                finish();

            } else {
                // Started through the FragmentActivity so that the result for requestCode is
                // delivered back to sender.
                startActivityFromFragment(sender, intent, requestCode);
            }
        } catch (Exception e) {
            // Any exception, such as a missing target activity, is only logged at debug level and
            // is not passed on.
            Log.d("FoodSherlockFragmentActivity", "handleFragmentAction error", e);
        }        
    }
    
    
    //
    // Interactive Search
    //
    public boolean onSearchRequested()
    {
        dispatchSearch();
        
        // Always false after forwarding, which tells the framework that no search was launched.
        return false;
    }
    
    
    
    
    /**
     * Called only on a fresh start; it may return null, in which case no fragment is added.
     */
    public abstract ActionBarHelper createFragment();
    
       
    
    public final boolean showConfirmDialog(String title, String message, Runnable callback)
    {
        // Yes and No share one listener built with the callback.
        DialogInterface.OnClickListener listener = new ConfirmClickListener(this, callback);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (null != title) {
            builder.setTitle(title);
        }
        builder.setMessage(message)
               .setPositiveButton(R.string.Yes, listener)
               .setNegativeButton(R.string.No, listener)
               .show();
        return false;
    }
}
