// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.notestore;

import java.io.Serializable;
import java.util.Objects;

public class NotesMetadataResultSpec implements Serializable {
  private boolean includeTitle;
  private boolean includeTitleIsSet;
  private boolean includeNotebookGuid;
  private boolean includeNotebookGuidIsSet;
  private boolean includeTagGuids;
  private boolean includeTagGuidsIsSet;

  public NotesMetadataResultSpec() {
  }

  public boolean isIncludeTitle() {
    return this.includeTitle;
  }

  public NotesMetadataResultSpec setIncludeTitle(boolean includeTitle) {
    this.includeTitle = includeTitle;
    this.includeTitleIsSet = true;
    return this;
  }

  public boolean isSetIncludeTitle() {
    return this.includeTitleIsSet;
  }

  public void unsetIncludeTitle() {
    this.includeTitleIsSet = false;
  }

  public boolean isIncludeNotebookGuid() {
    return this.includeNotebookGuid;
  }

  public NotesMetadataResultSpec setIncludeNotebookGuid(boolean includeNotebookGuid) {
    this.includeNotebookGuid = includeNotebookGuid;
    this.includeNotebookGuidIsSet = true;
    return this;
  }

  public boolean isSetIncludeNotebookGuid() {
    return this.includeNotebookGuidIsSet;
  }

  public void unsetIncludeNotebookGuid() {
    this.includeNotebookGuidIsSet = false;
  }

  public boolean isIncludeTagGuids() {
    return this.includeTagGuids;
  }

  public NotesMetadataResultSpec setIncludeTagGuids(boolean includeTagGuids) {
    this.includeTagGuids = includeTagGuids;
    this.includeTagGuidsIsSet = true;
    return this;
  }

  public boolean isSetIncludeTagGuids() {
    return this.includeTagGuidsIsSet;
  }

  public void unsetIncludeTagGuids() {
    this.includeTagGuidsIsSet = false;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof NotesMetadataResultSpec)) {
      return false;
    }
    NotesMetadataResultSpec that = (NotesMetadataResultSpec) o;
    return (includeTitleIsSet == that.includeTitleIsSet && (!includeTitleIsSet || includeTitle == that.includeTitle))
        && (includeNotebookGuidIsSet == that.includeNotebookGuidIsSet && (!includeNotebookGuidIsSet || includeNotebookGuid == that.includeNotebookGuid))
        && (includeTagGuidsIsSet == that.includeTagGuidsIsSet && (!includeTagGuidsIsSet || includeTagGuids == that.includeTagGuids));
  }

  @Override
  public int hashCode() {
    return Objects.hash(includeTitleIsSet ? includeTitle : null, includeNotebookGuidIsSet ? includeNotebookGuid : null, includeTagGuidsIsSet ? includeTagGuids : null);
  }
}
