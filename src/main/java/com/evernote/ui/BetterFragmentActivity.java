package com.evernote.ui;

import a.b.b_2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evernote.client.util.ErrorReporter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

//
// BetterFragmentActivity shows tracked dialogs for a FragmentActivity through a handler
// and dismisses all of them when the activity is destroyed.
//

public class BetterFragmentActivity extends FragmentActivity {
  static final b_2 logger = a.b.c.a(BetterFragmentActivity.class);
  
  protected boolean destroyed = false;
  protected HashMap dialogs = new HashMap();
  /**
   * Handler messages use what 1 to show and what 2 to remove. arg1 carries the dialog id and arg2
   * is always -1.
   */
  protected Handler dialogHandler = new FragmentDialogHandler(this);
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();   
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    logger.info("onDestroy()");
    // Set before dialogs are dismissed and before super.onDestroy, so later checks see the
    // activity as gone.
    destroyed = true;
    dismissAllDialogs();
    super.onDestroy();
  }


  //==================================================================================================
  // Better dialog handling
  //==================================================================================================

  /**
   * Queues a message on the dialog handler to show the dialog with the given id.
   * @param id Identifier of the dialog
   */
  public final void showTrackedDialog(int id) {
    logger.debug("betterShowDialog id=" + id);
    dialogHandler.sendMessage(dialogHandler.obtainMessage(1, id, -1));
  }

  /**
   * Queues a message on the dialog handler to remove the dialog with the given id.
   * @param id Identifier of the dialog
   */
  public final void removeTrackedDialog(int id) {
    logger.debug("betterRemoveDialog id=" + id);
    // Unlike BetterActivity, the caller picks which id to remove.
    dialogHandler.sendMessage(dialogHandler.obtainMessage(2, id, -1));
  }
  
  
  //==================================================================================================
  // Methods for actually removing dialogs
  //==================================================================================================
  
  public final void dismissAllDialogs() {
    // Off the main thread this only reports the problem and still goes on dismissing and clearing
    // the map.
    if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
      ErrorReporter.report(new Exception("Must be called from UI Thread"));
    }
    
    Dialog dialog = null;
    Collection col = dialogs.values();
    for(Iterator iter = col.iterator(); iter.hasNext();) {
      dialog = (Dialog)iter.next();
      if(dialog != null && dialog.isShowing())
        dialog.dismiss();
    }
    dialogs.clear();
  }

  /**
   * Subclasses override this to build the dialog for the given id.
   * @return The Dialog that corresponds to the given ID
   */
  protected Dialog buildDialog(int id) {
    logger.debug("buildDialog id=" + id);
    ErrorReporter.report(new Exception("Dialog with id=" + id + " not defined"));
    return null;
  }

  /**
   * Indicates whether the tracked dialog with the given id is showing.
   * @param dialogId The ID of the dialog
   */
  public final boolean isDialogShowing(int dialogId) {
    // The id is autoboxed to Integer for the lookup. An id that is absent, or mapped to null,
    // reports false.
    Dialog dialog = (Dialog)dialogs.get(dialogId);
    return dialog != null ? dialog.isShowing() : false;
  }


  //==================================================================================================
  // Convenience functions for creating dialogs
  //==================================================================================================
  
  /**
   * Indeterminate, non-cancelable ProgressDialog.
   * @param title ProgressDialog message
   */
  protected final Dialog createProgressDialog(String title) {
    ProgressDialog dialog = new ProgressDialog(this);
    dialog.setMessage(title);
    dialog.setIndeterminate(true);
    dialog.setCancelable(false);
    dialog.setOnCancelListener(new FragmentExitOnCancelListener(this));
    return dialog;
  }

  /**
   * AlertDialog with an optional title and alert icon and a single positive button.
   * @param title Name of the dialog at top
   * @param message Body text of the dialog
   * @param okButtonText Okay button
   */
  protected final Dialog createAlertDialog(String title, String message, String okButtonText) {
    // Defaults to no runnable. Through the next overload, the cancel listener also gets
    // okButtonFinisher true.
    return createAlertDialog(title, message, okButtonText, null);
  }
    
  /**
   * AlertDialog with an optional title and alert icon and a single positive button.
   * @param title Name of the dialog at top
   * @param message Body text of the dialog
   * @param okButtonText Okay button
   * @param runnable Passed to the button and cancel listeners
   */
  protected final Dialog createAlertDialog(String title, String message, String okButtonText, Runnable runnable) {
    // Always passes okButtonFinisher true.
    return createCancelableAlertDialog(title, message, okButtonText, runnable, true);
  }
  
  /**
   * AlertDialog with an optional title and alert icon, a single positive button and a cancel listener.
   * @param title Title of the dialog
   * @param message Body text
   * @param okButtonText The button
   * @param purgeRunnable Passed to the button and cancel listeners
   * @param okButtonFinisher Passed to the cancel listener
   */
  protected final Dialog createCancelableAlertDialog(
      String title, String message, String okButtonText, Runnable purgeRunnable, boolean okButtonFinisher) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    if (!TextUtils.isEmpty(title)) {
      builder.setTitle(title);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
    }
    
    builder.setMessage(message);
    final AlertDialog dialog = builder.create();

    dialog.setButton(
      DialogInterface.BUTTON_POSITIVE,
      okButtonText,
      new DismissRunClickListener(this, dialog, purgeRunnable));

    // okButtonFinisher goes only to the cancel listener; the OK button listener gets the dialog
    // and purgeRunnable.
    dialog.setOnCancelListener(new DismissRunCancelListener(this, dialog, purgeRunnable, okButtonFinisher));

    return dialog;
  }

  /**
   * Sets a positive and a neutral button. The runnable goes only to the neutral button. The
   * positive button and a cancel get dismiss listeners without it.
   */
  protected final Dialog createThreeButtonDialog(String title, String message,
      String buttonOne, String buttonTwo, Runnable runnable) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    if (!TextUtils.isEmpty(title)) {
      builder.setTitle(title);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
    }
    
    builder.setMessage(message);
    final AlertDialog dialog = builder.create();

    dialog.setButton(
      DialogInterface.BUTTON_POSITIVE, 
      buttonOne,
      new DismissOnlyClickListener(this, dialog));

    dialog.setOnCancelListener(new DismissCancelListener(this, dialog));
    
    dialog.setButton(
      DialogInterface.BUTTON_NEUTRAL,
      buttonTwo,
      new DismissRunClickListener(this, dialog, runnable));

    return dialog;
  }
}
