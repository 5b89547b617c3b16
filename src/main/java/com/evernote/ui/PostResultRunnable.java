/*
 * Applies the outcome of a timeline post on the UI handler. It removes dialog 3. On failure it
 * shows dialog 2 with a network or generic error message and allows posting again. On success it
 * shows a short toast and finishes the activity. Nothing happens if the activity was already
 * cleaned up.
 */
package com.evernote.ui;

import android.app.Activity;
import android.widget.Toast;

import com.evernote.client.net.NetworkUtils;
import com.evernote.food.R;

final class PostResultRunnable
  implements Runnable
{
  final TimelinePostRunnable postTask;
  final boolean failed;

  PostResultRunnable(TimelinePostRunnable paramTimelinePostRunnable, boolean paramBoolean)
  {
    this.postTask = paramTimelinePostRunnable;
    this.failed = paramBoolean;
  }

  public final void run()
  {
    if (!this.postTask.activity.cleanedUp)
    {
      this.postTask.activity.removeDialog(3);
      if (this.failed)
      {
        // The message is chosen when the result is reported, so a connection lost during the post
        // yields the network text.
        if (NetworkUtils.isNetworkUnavailable(this.postTask.activity))
          this.postTask.activity.errorMessage = this.postTask.activity.getString(R.string.facebook_network_error);
        else
          this.postTask.activity.errorMessage = this.postTask.activity.getString(R.string.post_failed);
        this.postTask.activity.showDialog(2);
        this.postTask.activity.canPost = true;
      }
      else
      {
        Toast.makeText(this.postTask.activity, R.string.post_success, 0).show();
        // Success returns RESULT_OK to the caller.
        this.postTask.activity.setResult(Activity.RESULT_OK);
        this.postTask.activity.finish();
      }
    }
  }
}
