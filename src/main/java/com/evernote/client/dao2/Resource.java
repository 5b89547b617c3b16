/*
 * Extends the service resource with the local columns: row id, owning note row, dirty state,
 * forward-reference flag and the two cached flags. The copy constructor takes the service fields
 * and, when the source is itself a local resource, its local fields too. Unlike the other local
 * types, the ids here default to -1 rather than null. Several getters are aliases of each other,
 * so callers may use either name. The file body is attached at upload time and copied into the
 * data body.
 */
package com.evernote.client.dao2;

import com.evernote.client.data.body.FileDataBody;

/**
 * A resource as the local database keeps it: the service's resource plus local id, note row,
 * dirty state, forward-reference flag and the cached flags of its data and recognition files.
 */
public class Resource extends com.evernote.edam.type.Resource {
  /**
   * -1 means no local row; hasId tests id >= 0, so any non-negative value counts as stored.
   */
  private long id = -1;
  private long noteId = -1;
  private DirtyState dirty;
  private Boolean forwardRef;
  private Boolean resCached;
  private Boolean recoaltCached;
  /**
   * Transient, so Java serialization skips it; only setDataBody sets it.
   */
  private transient FileDataBody dataBody;

  public Resource() {
  }

  public Resource(com.evernote.edam.type.Resource other) {
    setGuid(other.getGuid());
    setNoteGuid(other.getNoteGuid());
    setData(other.getData());
    setMime(other.getMime());
    if (other.isSetWidth()) setWidth(other.getWidth());
    if (other.isSetHeight()) setHeight(other.getHeight());
    setRecognition(other.getRecognition());
    setAttributes(other.getAttributes());
    if (other.isSetUpdateSequenceNum()) setUpdateSequenceNum(other.getUpdateSequenceNum());
    setAlternateData(other.getAlternateData());
    // Only a local resource carries the extra columns; a plain service resource leaves them at -1
    // and null.
    if (other instanceof Resource) {
      Resource local = (Resource) other;
      id = local.id;
      noteId = local.noteId;
      dirty = local.dirty;
      forwardRef = local.forwardRef;
      resCached = local.resCached;
      recoaltCached = local.recoaltCached;
    }
  }

  public Resource(com.evernote.edam.type.Resource other, DirtyState dirty) {
    this(other);
    // Overrides whatever dirty state the copy took from a local source.
    this.dirty = dirty;
  }

  public long getId() { return id; }
  public long getLocalId() { return id; }
  public void setId(long id) { this.id = id; }
  public boolean hasId() { return id >= 0; }

  public long getNoteId() { return noteId; }
  public void setNoteId(long noteId) { this.noteId = noteId; }
  public boolean hasNoteId() { return noteId >= 0; }

  public DirtyState getDirty() { return dirty; }
  public DirtyState getDirtyState() { return dirty; }
  public void setDirty(DirtyState dirty) { this.dirty = dirty; }
  public boolean isSetDirty() { return dirty != null; }
  /**
   * Both DIRTY and CLEANING count as dirty; only CLEAN and an unset state do not.
   */
  public boolean isDirty() { return dirty != null && dirty != DirtyState.CLEAN; }

  public boolean isForwardRef() { return forwardRef != null && forwardRef; }
  public boolean isFwdRef() { return isForwardRef(); }
  public void setForwardRef(boolean forwardRef) { this.forwardRef = forwardRef; }
  public boolean isSetForwardRef() { return forwardRef != null; }

  public boolean isResCached() { return resCached != null && resCached; }
  public void setResCached(boolean cached) { this.resCached = cached; }
  public boolean isSetResCached() { return resCached != null; }

  public boolean isRecoaltCached() { return recoaltCached != null && recoaltCached; }
  public void setRecoaltCached(boolean cached) { this.recoaltCached = cached; }
  public boolean isSetRecoaltCached() { return recoaltCached != null; }

  /**
   * Returns the primitive usn as it is, so an unset usn reads as its default; check isSetUsn
   * first.
   */
  public int getUsn() { return getUpdateSequenceNum(); }
  public Resource setUsn(int usn) { setUpdateSequenceNum(usn); return this; }
  public boolean isSetUsn() { return isSetUpdateSequenceNum(); }
  public boolean hasUsn() { return isSetUpdateSequenceNum(); }
  public boolean hasGuid() { return isSetGuid(); }
  public boolean hasData() { return isSetData(); }

  /** The body read from a local file at upload time. */
  public void setDataBody(FileDataBody body) {
    dataBody = body;
    // getData must already be set, or this throws NullPointerException. The whole file is read
    // into memory at this point.
    getData().setBody(body.getBytes());
  }

  public void reset() {
    com.evernote.edam.type.Resource blank = new com.evernote.edam.type.Resource();
    setGuid(null);
    setNoteGuid(null);
    setData(null);
    setMime(null);
    unsetWidth();
    unsetHeight();
    setRecognition(null);
    // Attributes take the value a fresh service resource has, so a reset object matches a new one.
    setAttributes(blank.getAttributes());
    unsetUpdateSequenceNum();
    setAlternateData(null);
    // Chained assignment sets both ids back to -1.
    id = noteId = -1;
    dirty = null;
    forwardRef = resCached = recoaltCached = null;
  }
}
