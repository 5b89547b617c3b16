// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.notestore;

import com.evernote.edam.type.Note;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class NotesMetadataList implements Serializable {
  private int startIndex;
  private boolean startIndexIsSet;
  private int totalNotes;
  private boolean totalNotesIsSet;
  /**
   * The library holds NoteMetadata entries here, not full Note objects, and also has stoppedWords,
   * searchedWords and updateCount fields, which this stub lacks.
   */
  private List<Note> notes;

  public NotesMetadataList() {
  }

  public int getStartIndex() {
    return this.startIndex;
  }

  public NotesMetadataList setStartIndex(int startIndex) {
    this.startIndex = startIndex;
    this.startIndexIsSet = true;
    return this;
  }

  public boolean isSetStartIndex() {
    return this.startIndexIsSet;
  }

  public void unsetStartIndex() {
    this.startIndexIsSet = false;
  }

  public int getTotalNotes() {
    return this.totalNotes;
  }

  public NotesMetadataList setTotalNotes(int totalNotes) {
    this.totalNotes = totalNotes;
    this.totalNotesIsSet = true;
    return this;
  }

  public boolean isSetTotalNotes() {
    return this.totalNotesIsSet;
  }

  public void unsetTotalNotes() {
    this.totalNotesIsSet = false;
  }

  public List<Note> getNotes() {
    return this.notes;
  }

  public NotesMetadataList setNotes(List<Note> notes) {
    this.notes = notes;
    return this;
  }

  public boolean isSetNotes() {
    return this.notes != null;
  }

  public void unsetNotes() {
    this.notes = null;
  }

  public int getNotesSize() {
    return this.notes == null ? 0 : this.notes.size();
  }

  public Iterator<Note> getNotesIterator() {
    return this.notes == null ? null : this.notes.iterator();
  }

  public void addToNotes(Note elem) {
    if (this.notes == null) {
      this.notes = new ArrayList<Note>();
    }
    this.notes.add(elem);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof NotesMetadataList)) {
      return false;
    }
    NotesMetadataList that = (NotesMetadataList) o;
    return (startIndexIsSet == that.startIndexIsSet && (!startIndexIsSet || startIndex == that.startIndex))
        && (totalNotesIsSet == that.totalNotesIsSet && (!totalNotesIsSet || totalNotes == that.totalNotes))
        && (Objects.equals(notes, that.notes));
  }

  @Override
  public int hashCode() {
    return Objects.hash(startIndexIsSet ? startIndex : null, totalNotesIsSet ? totalNotes : null, notes);
  }
}
