/*
 * Emails the loaded note to the given recipients through the account's session note store, then
 * posts an EmailResultRunnable to activity.handler to report the outcome. The note guid comes from
 * activity.lastSubject, and the subject and message come from the activity's text views, both
 * trimmed.
 */
package com.evernote.ui;

import android.util.Log;

import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.SessionManager;
import com.evernote.client.session.SessionNoteStore;

import java.util.ArrayList;

final class SendEmailRunnable implements Runnable {
    final EmailActivity activity;
    final ArrayList recipients;

    SendEmailRunnable(EmailActivity emailactivity, ArrayList arraylist)
    {
        activity = emailactivity;
        recipients = arraylist;
    }

    public final void run()
    {
        // Set true only after emailNote returns, so a missing session or any exception is reported
        // as a failure through !senderror.
        boolean senderror = false;
        SessionNoteStore sessionNoteStore = null;
        try
        {
            EvernoteSession evernotesession = SessionManager.getInstance().getSession(activity.accountInfo.getLoginInfo());
            if(evernotesession != null)
            {
                sessionNoteStore = evernotesession.getNoteStore();
                sessionNoteStore.emailNote(activity.lastSubject, recipients, activity.subjectView.getText().toString().trim(), activity.messageView.getText().toString().trim());
                senderror = true;
            }
        } catch (com.evernote.edam.error.EDAMUserException e) {
            Log.e("EmailActivity", "Failed to email note", e);
        } catch (com.evernote.edam.error.EDAMSystemException e) {
            Log.e("EmailActivity", "Failed to email note", e);
        } catch (com.evernote.edam.error.EDAMNotFoundException e) {
            Log.e("EmailActivity", "Failed to email note", e);
        } catch (org.apache.thrift.TException e) {
            Log.e("EmailActivity", "Failed to email note", e);
        } catch (Exception e) {
            Log.e("EmailActivity", "Failed to email note", e);
        } finally {
            // The note store is disconnected whether or not the send succeeded.
            if(sessionNoteStore != null)
                sessionNoteStore.disconnect();
        }
        
        // Posting to the handler moves the UI update onto the handler's thread, and
        // EmailResultRunnable checks whether the activity was destroyed in the meantime.
        activity.handler.post(new EmailResultRunnable(this, !senderror));
    }
}
