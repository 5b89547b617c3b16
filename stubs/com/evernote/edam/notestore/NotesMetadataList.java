// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.notestore;

import com.evernote.edam.type.Note;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class NotesMetadataList implements Serializable {
  private List<Note> notes;

  public NotesMetadataList() {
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
    return (Objects.equals(notes, that.notes));
  }

  @Override
  public int hashCode() {
    return Objects.hash(notes);
  }
}
