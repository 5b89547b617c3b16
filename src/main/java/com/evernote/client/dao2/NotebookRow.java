/*
 * Extends the service notebook with its local columns: row id, dirty state, row state and the
 * offline flag. Construction copies only guid, name, usn, default flag, publishing, published flag
 * and stack, so any other notebook field is left unset. Each local field can be unset, and the has
 * methods tell unset apart from default values.
 */
package com.evernote.client.dao2;

import com.evernote.edam.type.Notebook;

/**
 * A notebook as the local database keeps it: the service's notebook plus local id, dirty state,
 * row state and the offline flag.
 */
public class NotebookRow extends Notebook {
  private Long id;
  private DirtyState dirty;
  private NotebookState state;
  private Boolean offline;

  public NotebookRow() {
  }

  public NotebookRow(Notebook notebook, DirtyState dirty, NotebookState state, boolean offline) {
    setGuid(notebook.getGuid());
    setName(notebook.getName());
    // The primitive-backed fields are copied only when set, so unset values on the source stay
    // unset here.
    if (notebook.isSetUpdateSequenceNum()) setUpdateSequenceNum(notebook.getUpdateSequenceNum());
    if (notebook.isSetDefaultNotebook()) setDefaultNotebook(notebook.isDefaultNotebook());
    setPublishing(notebook.getPublishing());
    if (notebook.isSetPublished()) setPublished(notebook.isPublished());
    setStack(notebook.getStack());
    this.dirty = dirty;
    this.state = state;
    this.offline = offline;
  }

  public NotebookRow(Notebook notebook, long id, DirtyState dirty, NotebookState state, boolean offline) {
    this(notebook, dirty, state, offline);
    this.id = id;
  }

  /**
   * -1 stands for no row yet; hasId separates that from a real id.
   */
  public long getId() { return id == null ? -1 : id; }
  public void setId(long id) { this.id = id; }
  public boolean hasId() { return id != null; }

  public DirtyState getDirty() { return dirty; }
  public void setDirty(DirtyState dirty) { this.dirty = dirty; }
  public boolean hasDirty() { return dirty != null; }

  public NotebookState getState() { return state; }
  public void setState(NotebookState state) { this.state = state; }
  public boolean hasState() { return state != null; }

  /**
   * Unset counts as not offline; hasOffline tells whether it was ever set.
   */
  public boolean isOffline() { return offline != null && offline; }
  public void setOffline(boolean offline) { this.offline = offline; }
  public boolean hasOffline() { return offline != null; }
}
