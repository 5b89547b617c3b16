/*
 * Base activity that adds a dialog registry, action bar titles and a portrait lock to
 * SherlockActivity. Callers request dialogs by integer id through betterShowDialog and
 * betterRemoveDialog, which only post messages to dialogHandler. The default buildDialog reports
 * any id as undefined and returns null, while buildProgressDialog and buildAlertDialog give
 * subclasses ready-made dialogs. onDestroy marks the activity destroyed and dismisses every dialog
 * still in the map.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;
import com.evernote.client.util.ErrorReporter;
import com.evernote.food.ActivityTracker;
import com.evernote.food.FoodActivity;
import com.evernote.util.DeviceUtils;

import java.util.Collection;
import java.util.HashMap;

public class BetterSherlockActivity extends SherlockActivity 
{
    protected boolean destroyed = false;
    protected boolean ready = true;


    // the HashMap is not safe to access from multiple threads
    // use dialogHandler to synchronize access from from multiple threads    
    protected HashMap dialogs = new HashMap();   
    
    
    
    // This method applies the activity title to the ActionBar
    @Override
    public void setTitle(CharSequence title) 
    {
        super.setTitle(title);
        // The title is also pushed onto the Sherlock action bar so both stay in sync.
        FoodActivity.setActionBarTitle(getSupportActionBar(), title);    
    }

    @Override
    public void setTitle(int titleId) 
    {
        super.setTitle(titleId);
        FoodActivity.setActionBarTitleRes(this, getSupportActionBar(), titleId);
    }

    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);    
        
        // Lock to portrait unless the device supports rotation
        if(!DeviceUtils.supportsRotation(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
   
    
    
    @Override
    protected void onStart() 
    {
      // ActivityTracker.refresh runs before super.onStart here, and before super.onStop in onStop.
      ActivityTracker.refresh();
      super.onStart();
    }

    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
    }
    
    @Override
    protected void onStop() 
    {
      ActivityTracker.refresh();
      super.onStop();        
    }
    
    @Override
    protected void onDestroy() 
    {
        Log.d("BetterSherlockActivity", "onDestroy()");
        
        // Set first, so the flag is already true while dialogs are torn down.
        destroyed = true;
        
        // Dismissing before super.onDestroy avoids Android's leaked-window error for dialogs that
        // are still showing.
        betterRemoveAllDialogs();
        
        super.onDestroy();
    }
    
    
    
    
    /*                  DIALOG MANAGEMENT                  */
    
    public final void betterShowDialog(int id) 
    {
        Log.d("BetterSherlockActivity", "betterShowDialog id=" + id);
        // Message what 1 means show; the dialog id travels in arg1 and arg2 is unused.
        dialogHandler.sendMessage(dialogHandler.obtainMessage(1, id, -1));    
    }
    
    public final void betterRemoveDialog(int id) 
    {
        Log.d("BetterSherlockActivity", "betterRemoveDialog id=" + id);
        // Message what 2 means remove, with the id again in arg1.
        dialogHandler.sendMessage(dialogHandler.obtainMessage(2, id, -1));    
    }
    
    private void betterRemoveAllDialogs()
    {
        Log.d("BetterSherlockActivity", "betterRemoveAllDialogs");
        
        if(! Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            // Off the UI thread this only reports the problem, and the loop below still runs.
            ErrorReporter.report(new Exception("Must be called from UI Thread"));
        }
        
        // ensure all currently open modal  are dismissed.
        for(Dialog d : (Collection<Dialog>)dialogs.values()) 
        {
            if(d != null && d.isShowing()) {
                d.dismiss();     
            }                 
        } 
        
        // Clearing drops references to dismissed and never-shown dialogs alike.
        dialogs.clear();    
    }
    
    
    
    // This handler and associated methods
    // provides a thread-safe framework for rendering UI dialogs
    protected Handler dialogHandler = new DialogHandler(this);

    protected Dialog buildDialog(int id) 
    {
        Log.d("BetterSherlockActivity", "buildDialog id=" + id);
        // This default is used for any id a subclass does not build; it reports the id as
        // undefined and returns null.
        ErrorReporter.report(new Exception("Dialog with id=" + id + " not defined"));
        return null;
    }
    

    protected final Dialog buildProgressDialog(String message) 
    {
        ProgressDialog result = new ProgressDialog(this);
        
        result.setMessage(message);
        result.setIndeterminate(true);
        // Not cancelable, so the back key does not close it; the cancel listener covers
        // programmatic cancel calls.
        result.setCancelable(false);
        result.setOnCancelListener(new ProgressCancelListener(this));
        
        return result;        
    }
    
    protected final Dialog buildAlertDialog(String title, String message, String okTitle) 
    {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        
        // The title and warning icon are set only when a title is given, so a null or empty title
        // yields a message-only dialog.
        if(!TextUtils.isEmpty(title)) {
            b.setTitle(title);
            b.setIcon(android.R.drawable.ic_dialog_alert);
        }
        b.setMessage(message);
        
        AlertDialog ad = b.create();
        
        ad.setButton(DialogInterface.BUTTON_POSITIVE, okTitle, new AlertOkListener(this, ad, false));
        ad.setOnCancelListener(new AlertCancelListener(this, ad, false));

        return ad;        
    }

}
