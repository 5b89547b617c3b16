/*
 * Reports the outcome of SendEmailRunnable on the handler's thread: it removes progress dialog 4,
 * then either puts the email_failed text in dialog 2 and re-enables send, or shows a short success
 * toast and finishes.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.evernote.food.R;

final class EmailResultRunnable implements Runnable {
    final SendEmailRunnable task;
    final boolean failed;

    EmailResultRunnable(SendEmailRunnable emailrunnable, boolean flag)
    {
        task = emailrunnable;
        failed = flag;
    }

    public final void run()
    {
        // Skips all UI work once the activity is destroyed.
        if(!task.activity.destroyed)
        {
            task.activity.removeDialog(4);
            if(failed)
            {
                task.activity.errorMessage = task.activity.getString(R.string.email_failed);
                task.activity.showDialog(2);
                task.activity.sendButton.setEnabled(true);
                return;
            } else
            {
                Toast.makeText(task.activity, R.string.email_success, 0).show();
                task.activity.finish();
                return;
            }
        }
    }
}
