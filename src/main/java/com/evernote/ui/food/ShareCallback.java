/*
 * Marker type with no methods; NoteSharer holds one but calls nothing.
 */
package com.evernote.ui.food;

public interface ShareCallback 
{
}
