/*
 * Callback for the Facebook timeline activity's authorization dialog. The no-argument callback
 * finishes the activity. The Bundle callback calls com.a.a.l.a with the activity's facebook object
 * and the activity. Both error callbacks show dialog 5.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.util.Log;

public final class FacebookAuthListener
  implements com.a.a.d
{
  final FacebookTimelineActivity activity;

  public FacebookAuthListener(FacebookTimelineActivity paramFacebookTimelineActivity)
  {
    this.activity = paramFacebookTimelineActivity;
  }

  public final void a()
  {
    this.activity.finish();
  }

  public final void a(Bundle paramBundle)
  {
    Log.i("FacebookTimelineActivity", "AuthorizeDialogListener.onComplete()");
    com.a.a.l.a(this.activity.facebook, this.activity);
    // savedState is set by TimelinePostRunnable after an OAuth 190 failure, so a completed
    // authorization resends that kept bundle.
    if (this.activity.savedState != null)
      this.activity.postMeal();
  }

  public final void a(com.a.a.a_2 paramDialogError)
  {
    Log.i("FacebookTimelineActivity", "AuthorizeDialogListener.onError()");
    this.activity.showDialog(5);
  }

  public final void a(com.a.a.e paramFacebookError)
  {
    Log.i("FacebookTimelineActivity", "AuthorizeDialogListener.onFacebookError()");
    this.activity.showDialog(5);
  }
}
