package com.evernote.ui.food;

import android.text.TextUtils;

/**
 * 
 * A class for holding note sharing properties
 *
 *
 */
public class NoteSharingProperties 
{
  /** Key to allow for sharing of note */
  private String shareKey = null;
  
  /** The title of the note */
  private String title = null;
  
  /** Greater than zero when the note is shared */
  private long sharedValue = 0;
  
  /** The url of the note in a browser */
  private String noteUrl = null;
  
  /** The url of a picture of the note */
  private String picUrl = null;
  
  /** The description of the note */
  private String description = null;
  
  /**
   * Any value may be null. A sharedValue of 0 or less means no share date.
   */
  public NoteSharingProperties(String shareKey, String title, long sharedValue, String noteUrl, String picUrl, String description) {
    this.shareKey = shareKey;
    this.title = title;
    this.sharedValue = sharedValue;
    this.noteUrl = noteUrl;
    this.picUrl = picUrl;
    this.description = description;
  }

  
  public NoteSharingProperties(String shareKey, String title, long sharedValue, String noteUrl, String picUrl) {
    // Used for non-Meal notes, which have no description.
    this(shareKey, title, sharedValue, noteUrl, picUrl, null);
  }
  
  public final String getShareKey() {
    return shareKey;
  }
  
  /**
   * True when a key is present or sharedValue is above zero. Example: key null, sharedValue 5
   * gives true.
   */
  public final boolean isShared() 
  {
    return !TextUtils.isEmpty(shareKey) || sharedValue > 0;
  }
  
  public final String getTitle() {
    return title;
  }
  
  public final String getNoteUrl() {
    return noteUrl;
  }
  
  public final String getPicUrl() {
    return picUrl;
  }
  
  public final String getDescription() {
    return description;
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    String newLine = System.getProperty("line.separator");
    builder.append("NoteSharingProperties { " + newLine);
    builder.append("  shareKey: " + shareKey + newLine);
    builder.append("  isShared: " + (sharedValue > 0) + newLine);
    builder.append("  title: " + title + newLine);
    builder.append("  noteUrl: " + noteUrl + newLine);
    builder.append("  picUrl: " + picUrl + newLine);
    builder.append("  description: " + description + newLine);
    builder.append("}" + newLine);
    return builder.toString();
  }
}
