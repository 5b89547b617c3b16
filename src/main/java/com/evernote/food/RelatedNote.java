/*
 * Holds one related note's guid, title, update time, snippet and thumbnail path, which
 * RelatedNotesTask fills in stages.
 */
package com.evernote.food;

import java.text.DateFormat;
import java.util.Date;

final class RelatedNote {
	
  final RelatedNotesLoader loader;
  private long timestamp;
  private String snippet;
  private String thumbnailPath;
  private String title;
  private String guid;

  RelatedNote(RelatedNotesLoader loader)
  {
    this.loader = loader;
  }

  final String getGuid()
  {
    return this.guid;
  }

  final void setGuid(String guid)
  {
    this.guid = guid;
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final void setTitle(String title)
  {
    this.title = title;
  }

  public final String getThumbnailPath()
  {
    return this.thumbnailPath;
  }

  public final void setThumbnailPath(String thumbnailPath)
  {
    this.thumbnailPath = thumbnailPath;
  }

  private String getSnippet()
  {
    return this.snippet;
  }

  public final void setSnippet(String snippet)
  {
    this.snippet = snippet;
  }

  private long getTimestamp()
  {
    return this.timestamp;
  }

  public final void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public final String getDisplayText()
  {
    // The update time is read as milliseconds for Date and shown in the default locale's short
    // date style, bold and coloured. The snippet follows, or an empty string before snippets
    // arrive.
    return String.format("<b><font color='#de4f37'>%s</font></b> %s", DateFormat.getDateInstance(3).format(new Date(getTimestamp())), getSnippet() != null ? getSnippet() : "");
  }
}
