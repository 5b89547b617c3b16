/*
 * When run, calls a on the share activity's facebookSession, passing that activity, the "feed"
 * string, its shareParams and a new FeedDialogListener bound to the same activity.
 */
package com.evernote.ui;

final class FeedDialogRunnable
    implements Runnable
{
  final FacebookShareAuthListener listener;
  
    FeedDialogRunnable(FacebookShareAuthListener facebookauthlistener2)
    {
        listener = facebookauthlistener2;
    }
    
    @Override
    public final void run()
    {
        listener.activity.facebookSession.a(listener.activity, "feed", listener.activity.shareParams, new FeedDialogListener(listener.activity));
    }
}
