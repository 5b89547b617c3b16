/*
 * Handles TagEditActivity messages on this handler's thread. Message 1, which
 * TagExitDialogListener sends, logs and finishes the activity. Every other message code falls to
 * the default case and is ignored.
 */
package com.evernote.ui;

import android.os.Handler;
import android.os.Message;

final class TagEditHandler extends Handler
{
    final TagEditActivity activity;

    TagEditHandler(TagEditActivity tagEditActivity)
    {
        activity = tagEditActivity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            default:
                break;

            case 1:
                TagEditActivity.log.debug("MSG_EXIT_ACTIVITY");
                activity.finish();
                break;
        }
    }
}
