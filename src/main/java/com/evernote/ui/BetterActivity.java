package com.evernote.ui;

import a.b.b_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evernote.client.util.ErrorReporter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

//
// BetterActivity shows tracked Activity level dialogs through a handler and
// dismisses all of them when the activity is destroyed.
//
// Subclasses implement buildDialog(), modeled after Android's onCreateDialog().
//

public class BetterActivity extends Activity {
  static final b_2 logger = a.b.c.a(BetterActivity.class);
  
  protected boolean destroyed = false;
  protected boolean dialogsEnabled = true;
  protected HashMap dialogs = new HashMap();
  /**
   * Handler messages use what 1 to show and what 2 to remove. arg1 carries the dialog id and arg2
   * is always -1.
   */
  protected Handler dialogHandler = new ActivityDialogHandler(this);
  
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
   * Queues a message on the dialog handler to remove the dialog with id 41.
   */
  public final void removeTrackedDialog() {
    logger.debug("betterRemoveDialog id=41");
    // Always removes id 41, whatever dialog was shown.
    dialogHandler.sendMessage(dialogHandler.obtainMessage(2, 41, -1));
  }
  
  private void dismissAllDialogs() {
    logger.debug("betterRemoveAllDialogs");
    // Off the main thread this only reports the problem and still goes on dismissing.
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
    // Cleared whether or not each dialog was showing, so no entry outlives the activity.
    dialogs.clear();
  }
  
  /**
   * Subclasses override this to build the dialog for the given id.
   */
  protected Dialog buildDialog(int id) {
    logger.debug("buildDialog id=" + id);
    Dialog created = createDialog(id);
    if (created != null) {
      return created;
    }
    // Reaching the base version means the id has no dialog: the problem is reported and null is
    // returned.
    ErrorReporter.report(new Exception("Dialog with id=" + id + " not defined"));
    return null;
  }
  
  
  /** Dialogs of the screens that show them through displayDialog. */
  public Dialog createDialog(int id) {
    return null;
  }

  public final void displayDialog(int id) {
    showTrackedDialog(id);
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
    // Not cancelable, so back cannot cancel it. The cancel listener fires only on a direct
    // cancel() call.
    dialog.setOnCancelListener(new ExitOnCancelListener(this));
    return dialog;
  }

  /**
   * AlertDialog with an optional title and alert icon and a single positive button.
   * @param title Name of the dialog at top
   * @param message Body text of the dialog
   * @param okButtonText Okay button
   */

  protected final Dialog createAlertDialog(String title, String message, String okButtonText) {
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
      new DismissFinishClickListener(this, dialog, false));

    // The OK button and a back-key cancel get listeners built with the same arguments.
    dialog.setOnCancelListener(new DismissFinishCancelListener(this, dialog, false));

    return dialog;
  }

}
