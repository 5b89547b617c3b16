package com.evernote.client.dao2;

import com.evernote.client.dao.local.ClientNote;

import com.evernote.client.util.ContentStream;

import java.io.IOException;

/**
 * Writes the content of a note to be uploaded into a content stream.
 */
public interface ContentWriter {

  /**
   * Called inside fillNoteFromCursor's transaction after the note fields are filled. The stream's
   * hash and size are stored afterwards.
   */
  void writeContent(ClientNote note, ContentStream stream) throws IOException;
}
