// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.notestore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class NoteFilter implements Serializable {
  private int order;
  private boolean orderIsSet;
  private boolean ascending;
  private boolean ascendingIsSet;
  private String notebookGuid;
  private List<String> tagGuids;

  public NoteFilter() {
  }

  public int getOrder() {
    return this.order;
  }

  public NoteFilter setOrder(int order) {
    this.order = order;
    this.orderIsSet = true;
    return this;
  }

  public boolean isSetOrder() {
    return this.orderIsSet;
  }

  public void unsetOrder() {
    this.orderIsSet = false;
  }

  public boolean isAscending() {
    return this.ascending;
  }

  public NoteFilter setAscending(boolean ascending) {
    this.ascending = ascending;
    this.ascendingIsSet = true;
    return this;
  }

  public boolean isSetAscending() {
    return this.ascendingIsSet;
  }

  public void unsetAscending() {
    this.ascendingIsSet = false;
  }

  public String getNotebookGuid() {
    return this.notebookGuid;
  }

  public NoteFilter setNotebookGuid(String notebookGuid) {
    this.notebookGuid = notebookGuid;
    return this;
  }

  public boolean isSetNotebookGuid() {
    return this.notebookGuid != null;
  }

  public void unsetNotebookGuid() {
    this.notebookGuid = null;
  }

  public List<String> getTagGuids() {
    return this.tagGuids;
  }

  public NoteFilter setTagGuids(List<String> tagGuids) {
    this.tagGuids = tagGuids;
    return this;
  }

  public boolean isSetTagGuids() {
    return this.tagGuids != null;
  }

  public void unsetTagGuids() {
    this.tagGuids = null;
  }

  public int getTagGuidsSize() {
    return this.tagGuids == null ? 0 : this.tagGuids.size();
  }

  public Iterator<String> getTagGuidsIterator() {
    return this.tagGuids == null ? null : this.tagGuids.iterator();
  }

  public void addToTagGuids(String elem) {
    if (this.tagGuids == null) {
      this.tagGuids = new ArrayList<String>();
    }
    this.tagGuids.add(elem);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof NoteFilter)) {
      return false;
    }
    NoteFilter that = (NoteFilter) o;
    return (orderIsSet == that.orderIsSet && (!orderIsSet || order == that.order))
        && (ascendingIsSet == that.ascendingIsSet && (!ascendingIsSet || ascending == that.ascending))
        && (Objects.equals(notebookGuid, that.notebookGuid))
        && (Objects.equals(tagGuids, that.tagGuids));
  }

  @Override
  public int hashCode() {
    return Objects.hash(orderIsSet ? order : null, ascendingIsSet ? ascending : null, notebookGuid, tagGuids);
  }
}
