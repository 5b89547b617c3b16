/*
 * Loads the note to be emailed and an initial contact cursor for EmailActivity off the UI thread,
 * with dialog 3 shown during the load. onPreExecute shows the dialog, loadNoteAndContacts fetches
 * the note by activity.noteId and queries contacts, and onContactsLoaded removes the dialog and
 * either wires the recipient field to a ContactCursorAdapter or shows dialog 5 with a
 * failureTitle. The note's title and guid are stored in lastTo and lastSubject, which later feed
 * the subject text and SendEmailRunnable's emailNote call.
 */
package com.evernote.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.NoteDao;
import com.evernote.food.R;

final class LoadContactsTask extends AsyncTask {

    LoadContactsTask(EmailActivity emailactivity)
    {
        activity = emailactivity;
    }

    public final Object doInBackground(Object aobj[])
    {
        return loadNoteAndContacts();
    }

    public final void onPostExecute(Object obj)
    {
        onContactsLoaded((Cursor)obj);
    }

    public final void onPreExecute()
    {
        activity.showDialog(3);
    }

    private Cursor loadNoteAndContacts()
    {
        Log.d("EmailActivity", "doInBackground()");
        try
        {
            // Exceptions from the lookup or the query are caught below and turn into a null
            // result, the same as a missing note.
            ClientNote note = ((NoteDao)AndroidClientDaoProvider.forAccount(activity.accountInfo.getLoginInfo()).getNoteDao()).getNoteById(activity.noteId);
            if(note != null)
            {
                Log.d("EmailActivity", "note found");
                // Title and guid are stored before the contact query, so a non-null lastSubject
                // later tells onContactsLoaded the note was found even if the query threw or gave
                // no cursor.
                activity.lastTo = note.getTitle();
                activity.lastSubject = note.getGuid();
                ContentResolver contentresolver = activity.getContentResolver();
                com.evernote.ui.food.ContactsHelper contactshelper = activity.suggester;
                // The initial list is filtered with the fixed text "a", not with user input.
                Uri uri = com.evernote.ui.food.ContactsHelper.getContactUri("a");
                com.evernote.ui.food.ContactsHelper contactshelper1 = activity.suggester;
                String as[] = com.evernote.ui.food.ContactsHelper.getColumns();
                com.evernote.ui.food.ContactsHelper contactshelper2 = activity.suggester;
                String s = com.evernote.ui.food.ContactsHelper.getSelection("a");
                Cursor cursor = contentresolver.query(uri, as, s, null, null);
                return cursor;
            } else
            {
                Log.d("EmailActivity", "note not found");
                return null;
            }
        }
        catch(Exception exception)
        {
            Log.e("EmailActivity", "Exception while trying to get note and contacts info", exception);
        }
        return null;
    }

    public final void onCancelled()
    {
        // A cancelled task still removes dialog 3 unless the activity is already destroyed.
        if(!activity.destroyed)
            activity.removeDialog(3);
    }

    private void onContactsLoaded(Cursor cursor)
    {
        // Dialog 3 is removed even when the task was cancelled, but the result is applied only if
        // it was not.
        if(!activity.destroyed)
        {
            activity.removeDialog(3);
            if(!isCancelled())
            {
                if(cursor != null)
                {
                    // The subject comes from food_subject filled with the note title in lastTo,
                    // and the cursor becomes the adapter's initial data for the recipient field.
                    activity.subjectView.setText(activity.getResources().getString(R.string.food_subject, new Object[] {
                        activity.lastTo
                    }));
                    activity.toView.setAdapter(new ContactCursorAdapter(activity, activity, cursor));
                    return;
                }
                // Null cursor: a set lastSubject means the note loaded but the contacts did not,
                // otherwise the note was missing; both cases show dialog 5 with a different
                // failureTitle.
                if(activity.lastSubject != null)
                {
                    activity.failureTitle = activity.getString(R.string.could_not_load_contacts);
                    activity.showDialog(5);
                    return;
                } else
                {
                    activity.failureTitle = activity.getString(R.string.meal_not_found);
                    activity.showDialog(5);
                    return;
                }
            }
        }
    }

    final EmailActivity activity;
}
