/*
 * Shows a long toast (duration 1 is Toast.LENGTH_LONG) saying Facebook authentication failed,
 * using the posting task's activity as context; TimelinePostRunnable sends it through
 * runOnUiThread.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.evernote.food.R;

final class AuthFailedToastRunnable
  implements Runnable
{
  final TimelinePostRunnable postTask;

  AuthFailedToastRunnable(TimelinePostRunnable paramTimelinePostRunnable)
  {
    this.postTask = paramTimelinePostRunnable;
  }

  public final void run()
  {
    Toast.makeText(this.postTask.activity, R.string.facebook_authentication_failed, 1).show();
  }
}
