/*
 * Receives the callbacks that FeedDialogRunnable hands over for the share activity. The
 * no-argument overload and both error overloads log and then finish the activity. The Bundle
 * overload reports the result of a post instead.
 */
package com.evernote.ui;

import android.app.Activity;
import android.os.Bundle;

import com.evernote.food.R;

public final class FeedDialogListener
    implements com.a.a.d
{
  final ShareWithFacebook activity;

  public FeedDialogListener(ShareWithFacebook parentActivity)
  {
    activity = parentActivity;
  }

  @Override
  public final void a()
  {
    ShareWithFacebook.log.info("SampleDialogListener.onCancel()");
    activity.finish();
  }

  @Override
  public final void a(Bundle values)
  {
    // A missing post_id counts as failure: the failure message is used and the activity result is
    // left unchanged.
    String postId = values.getString("post_id");
    String toast;
    if (postId != null)
    {
      ShareWithFacebook.log.info("Dialog Success! post_id=" + postId);
      toast = activity.getString(R.string.post_success);
      // Set only when a post id came back.
      activity.setResult(Activity.RESULT_OK);
    }
    else
    {
      ShareWithFacebook.log.warn("No wall post made");
      toast = activity.getString(R.string.post_failure);
    }
    // The chosen message goes to FeedResultRunnable on the UI thread; this path does not call
    // finish itself.
    activity.runOnUiThread(new FeedResultRunnable(this, toast));
  }

  @Override
  public final void a(com.a.a.a_2 dialogError)
  {
    ShareWithFacebook.log.info("SampleDialogListener.onError()" + dialogError);
    activity.finish();
  }

  @Override
  public final void a(com.a.a.e error)
  {
    ShareWithFacebook.log.info("SampleDialogListener.onFacebookError()" + error);
    activity.finish();
  }


}
