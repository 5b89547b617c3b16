/*
 * Builds the parts of a contacts email query: the projected columns, a selection that is used only
 * when no filter text is given, and the email content URI, which switches to the provider's filter
 * URI when there is text.
 */
package com.evernote.ui.food;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

public final class ContactsHelper {


    static public String[] getColumns() {
        return new String[] {
            BaseColumns._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA,
            "data4"
        };
    }

     static public String getSelection(String constraint) {
        if (TextUtils.isEmpty(constraint)) {
            // closes the selection's parentheses to slip a GROUP BY into the query
            return "data1 NOT NULL) GROUP BY display_name, (data1";
        }
        // With filter text the filter URI does the narrowing, so no selection is applied.
        return null;
    }

    static public Uri getContactUri(String constraint) {
        Uri uri;
        if (TextUtils.isEmpty(constraint)) {
            uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        } else {
            // The constraint is URI-encoded as a single path segment, so "ann lee" is appended as
            // ann%20lee.
            uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                    Uri.encode(constraint));
        }

        Log.i("ContactsHelper", "getUri="+uri);

        return uri;
    }



}
