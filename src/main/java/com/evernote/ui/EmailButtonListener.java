/*
 * Handles the send and discard buttons of the EmailActivity. Send checks the recipient field and
 * then the network before handing over to validateAndSend, and reports each problem through
 * errorMessage and dialog 2. Discard finishes directly when the recipient field is blank.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.View;

import com.evernote.client.net.NetworkUtils;
import com.evernote.food.R;

final class EmailButtonListener
    implements android.view.View.OnClickListener
{

    EmailButtonListener(EmailActivity emailactivity)
    {
        super();
        activity = emailactivity;
    }

    public final void onClick(View view)
    {
        switch(view.getId())
        {
        default:
            return;

        case R.id.btn_send:
            // Disabled first so repeated taps start no second send; each early failure below
            // re-enables it, while after validateAndSend it is left disabled here and
            // EmailResultRunnable re-enables it when sending fails.
            activity.sendButton.setEnabled(false);
            // Blank or whitespace-only recipient text counts as empty.
            if(TextUtils.isEmpty(activity.toView.getText().toString().trim()))
            {
                activity.toView.requestFocus();
                activity.errorMessage = activity.getString(R.string.no_email_found);
                activity.showDialog(2);
                activity.sendButton.setEnabled(true);
            } else
            if(NetworkUtils.isNetworkUnreachable(activity))
            {
                activity.errorMessage = activity.getString(R.string.network_is_unreachable);
                activity.showDialog(2);
                activity.sendButton.setEnabled(true);
            } else
            {
                activity.validateAndSend();
            }
            return;

        case R.id.btn_discard:
            if(!TextUtils.isEmpty(activity.toView.getText().toString().trim()))
            {
                // Recipient text exists, so dialog 1 is shown instead of finishing at once.
                activity.showDialog(1);
            } else
            {
                activity.finish();
            }
            break;
        }
    }

    final EmailActivity activity;
}
