/*
 * Splits the recipient text at the end of each edit into EmailActivity.pendingTo and
 * pendingSubject.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class EmailTextWatcher implements TextWatcher {
    final EmailActivity activity;

    EmailTextWatcher(EmailActivity emailactivity)
    {
        activity = emailactivity;
    }

    public final void afterTextChanged(Editable editable)
    {
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        try
        {
            if(charsequence.length() > 0)
            {
                // "ann,bo" edited up to index 3 gives "ann" and "bo", skipping one character; an
                // edit ending at the text's end makes the second substring throw, caught below, so
                // only pendingTo changes.
                activity.pendingTo = charsequence.toString().substring(0, i + k);
                activity.pendingSubject = charsequence.toString().substring(1 + (i + k));
            }
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }
}
