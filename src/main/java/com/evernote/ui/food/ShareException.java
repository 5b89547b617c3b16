/*
 * Checked exception with a message, thrown by NoteSharer when the network is unreachable.
 */
package com.evernote.ui.food;

public final class ShareException extends Exception 
{
    public ShareException(String msg) {
        super(msg);
    }
}
