/*
 * Extends the Thrift Note with local-only fields that have their own absent markers: -1 for ids
 * and null for status and tag ids. The copy constructor takes the set fields from a service note,
 * and reset returns an instance to the blank state so one object can be reused row by row. The has
 * methods report presence by those markers or by Note's isSet flags.
 */
package com.evernote.client.dao.local;

import com.evernote.client.dao2.DirtyState;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * A note as the local database keeps it: the service's note plus local id, notebook row, dirty
 * state, status, local tag ids and place fields.
 */
public class ClientNote extends Note {
  /**
   * -1 marks that no row exists yet; hasNoteId tests >= 0, so 0 counts as a valid id.
   */
  private long noteId = -1;
  private long notebookId = -1;
  /**
   * New notes start clean until setDirty or setDirtyState changes that.
   */
  private DirtyState dirtyState = DirtyState.CLEAN;
  /**
   * Boxed so that absence differs from 0. getStatus still returns 0 when absent, so use hasStatus
   * to tell them apart.
   */
  private Integer status;
  private Set tagIds;
  private String country;
  private String state;
  private String city;
  private String shareKey;

  public ClientNote() {
  }

  public ClientNote(Note note, DirtyState dirtyState, long notebookId) {
    setGuid(note.getGuid());
    setTitle(note.getTitle());
    // Primitive fields are copied only when set, so unset ones keep their unset flag instead of
    // becoming 0.
    if (note.isSetContent()) setContent(note.getContent());
    if (note.isSetContentHash()) setContentHash(note.getContentHash());
    if (note.isSetContentLength()) setContentLength(note.getContentLength());
    if (note.isSetCreated()) setCreated(note.getCreated());
    if (note.isSetUpdated()) setUpdated(note.getUpdated());
    if (note.isSetDeleted()) setDeleted(note.getDeleted());
    if (note.isSetActive()) setActive(note.isActive());
    if (note.isSetUpdateSequenceNum()) setUpdateSequenceNum(note.getUpdateSequenceNum());
    // Reference fields are set unconditionally, so a null on the source stays null here.
    setNotebookGuid(note.getNotebookGuid());
    setTagGuids(note.getTagGuids());
    setResources(note.getResources());
    setAttributes(note.getAttributes());
    this.dirtyState = dirtyState;
    this.notebookId = notebookId;
  }

  /** Clears every field so one instance can be refilled from the next row. */
  public void reset() {
    // Attributes are reset to whatever a new Note holds, not forced to null.
    Note blank = new Note();
    setGuid(null);
    setTitle(null);
    setContent(null);
    setContentHash(null);
    // Primitive fields are unset rather than zeroed, so the isSet-based has methods report them as
    // absent.
    unsetContentLength();
    unsetCreated();
    unsetUpdated();
    unsetDeleted();
    unsetActive();
    unsetUpdateSequenceNum();
    setNotebookGuid(null);
    setTagGuids(null);
    setResources(null);
    setAttributes(blank.getAttributes());
    noteId = -1;
    notebookId = -1;
    dirtyState = DirtyState.CLEAN;
    status = null;
    tagIds = null;
    country = state = city = shareKey = null;
  }

  public long getNoteId() { return noteId; }
  public long getLocalId() { return noteId; }
  public void setNoteId(long noteId) { this.noteId = noteId; }
  public boolean hasNoteId() { return noteId >= 0; }
  public boolean hasId() { return hasNoteId(); }
  public void clearNoteId() { noteId = -1; }

  public long getNotebookId() { return notebookId; }
  public void setNotebookId(long notebookId) { this.notebookId = notebookId; }
  public boolean hasNotebookId() { return notebookId >= 0; }

  public DirtyState getDirtyState() { return dirtyState; }
  public boolean hasDirtyState() { return dirtyState != null; }
  public void setDirtyState(DirtyState dirtyState) { this.dirtyState = dirtyState; }
  /**
   * true gives DIRTY and false gives CLEAN.
   */
  public void setDirty(boolean dirty) { dirtyState = dirty ? DirtyState.DIRTY : DirtyState.CLEAN; }

  public int getStatus() { return status == null ? 0 : status; }
  public boolean hasStatus() { return status != null; }
  public void setStatus(int status) { this.status = status; }

  public Set getTags() { return tagIds; }
  public void setTagIds(Set tagIds) { this.tagIds = tagIds; }
  public boolean hasTags() { return tagIds != null; }
  /**
   * Gives an empty iterator when no tag ids are set, so callers can loop without a null check.
   */
  public Iterator getTagIterator() { return tagIds == null ? Collections.emptySet().iterator() : tagIds.iterator(); }

  public String getCountry() { return country; }
  public void setCountry(String country) { this.country = country; }
  public String getState() { return state; }
  public void setState(String state) { this.state = state; }
  public String getCity() { return city; }
  public void setCity(String city) { this.city = city; }
  public String getShareKey() { return shareKey; }
  public void setShareKey(String shareKey) { this.shareKey = shareKey; }

  public boolean hasGuid() { return isSetGuid(); }
  public void clearGuid() { setGuid(null); }
  public boolean hasTitle() { return isSetTitle(); }
  public void clearTitle() { setTitle(null); }
  public boolean hasUsn() { return isSetUpdateSequenceNum(); }
  public boolean hasAttributes() { return isSetAttributes(); }
  public boolean hasResources() { return isSetResources(); }
  public boolean hasCreated() { return isSetCreated(); }
  public boolean hasContentHash() { return isSetContentHash(); }

  /**
   * Creates the list on the first add, so the resource always lands in a list held by this note.
   */
  public void addResource(Resource resource) {
    if (getResources() == null) {
      setResources(new ArrayList<Resource>());
    }
    addToResources(resource);
  }

  /** Upload size of the note without its resources: the content length. */
  public long getBaseSize() {
    // Same value as getContentSize, widened to long.
    return getContentSize();
  }

  public int getContentSize() {
    // Prefers the stored content length; otherwise it counts the content string's chars, and null
    // content gives 0. Chars are not UTF-8 bytes: for example, "é" is 1 char but 2 bytes.
    return isSetContentLength() ? getContentLength() : (getContent() == null ? 0 : getContent().length());
  }
}
