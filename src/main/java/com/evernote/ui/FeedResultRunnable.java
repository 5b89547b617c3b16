/*
 * Shows the stored message as a short toast and then finishes the activity of the
 * FeedDialogListener it was built with. Both steps touch UI objects, so it must run on the UI
 * thread.
 */
package com.evernote.ui;

import android.widget.Toast;

 final class FeedResultRunnable implements Runnable
{
  final FeedDialogListener listener;
  final String message;

  FeedResultRunnable(FeedDialogListener listener, String message)
  {
      this.listener = listener;
      this.message = message;
  }

  @Override
  public final void run()
  {
      // The toast uses the application context, so it does not depend on the activity that
      // finishes next.
      Toast.makeText(listener.activity.getApplicationContext(), this.message, 0).show();
      listener.activity.finish();
  }
}
