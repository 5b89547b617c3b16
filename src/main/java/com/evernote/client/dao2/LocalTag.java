/*
 * Extends the service tag with the columns only the local store has. The copy constructor takes
 * guid, name, parent guid and usn, and each local field can be unset. Getters map unset id fields
 * to -1 and an unset flag to false.
 */
package com.evernote.client.dao2;

import com.evernote.edam.type.Tag;

/**
 * A tag as the local database keeps it: the service's tag plus local id, dirty state,
 * forward-reference flag and the local id of its parent.
 */
public class LocalTag extends Tag {
  private Long id;
  private DirtyState dirtyState;
  private Boolean forwardRef;
  private Long parentId;

  public LocalTag() {
  }

  /**
   * The forward-reference flag is always false here; the id is set after delegating.
   */
  public LocalTag(Tag tag, long id, DirtyState dirtyState) {
    this(tag, dirtyState, false);
    this.id = id;
  }

  public LocalTag(Tag tag, DirtyState dirtyState, boolean forwardRef) {
    setGuid(tag.getGuid());
    setName(tag.getName());
    setParentGuid(tag.getParentGuid());
    // usn is copied only when it is set, so a tag that was never sent keeps it unset.
    if (tag.isSetUpdateSequenceNum()) setUpdateSequenceNum(tag.getUpdateSequenceNum());
    this.dirtyState = dirtyState;
    this.forwardRef = forwardRef;
  }

  /**
   * -1 stands for no local row yet; isSetId tells that apart from a stored id.
   */
  public long getId() { return id == null ? -1 : id; }
  public void setId(long id) { this.id = id; }
  public boolean isSetId() { return id != null; }

  public DirtyState getDirtyState() { return dirtyState; }
  public void setDirtyState(DirtyState dirtyState) { this.dirtyState = dirtyState; }
  public boolean isSetDirty() { return dirtyState != null; }

  public boolean getForwardRef() { return forwardRef != null && forwardRef; }
  public void setForwardRef(boolean forwardRef) { this.forwardRef = forwardRef; }
  public boolean isSetForwardRef() { return forwardRef != null; }

  /**
   * The local row id of the parent, kept separately from the service's parentGuid; -1 when unset.
   */
  public long getParentId() { return parentId == null ? -1 : parentId; }
  public void setParentId(long parentId) { this.parentId = parentId; }
  public boolean isSetParentId() { return parentId != null; }

  /**
   * Returns this so it can be chained right after construction.
   */
  public LocalTag setUsn(int usn) { setUpdateSequenceNum(usn); return this; }
}
