// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds a saved search's guid, name, query and sequence number, compared only where present. It
 * has no toString, TBase serialization or setXxxIsSet methods, unlike the generated class.
 */
public class SavedSearch implements Serializable {
  private String guid;
  private String name;
  private String query;
  private int updateSequenceNum;
  private boolean updateSequenceNumIsSet;

  public SavedSearch() {
  }

  public String getGuid() {
    return this.guid;
  }

  public SavedSearch setGuid(String guid) {
    this.guid = guid;
    return this;
  }

  public boolean isSetGuid() {
    return this.guid != null;
  }

  public void unsetGuid() {
    this.guid = null;
  }

  public String getName() {
    return this.name;
  }

  public SavedSearch setName(String name) {
    this.name = name;
    return this;
  }

  public boolean isSetName() {
    return this.name != null;
  }

  public void unsetName() {
    this.name = null;
  }

  public String getQuery() {
    return this.query;
  }

  public SavedSearch setQuery(String query) {
    this.query = query;
    return this;
  }

  public boolean isSetQuery() {
    return this.query != null;
  }

  public void unsetQuery() {
    this.query = null;
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public SavedSearch setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    this.updateSequenceNumIsSet = true;
    return this;
  }

  public boolean isSetUpdateSequenceNum() {
    return this.updateSequenceNumIsSet;
  }

  public void unsetUpdateSequenceNum() {
    this.updateSequenceNumIsSet = false;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SavedSearch)) {
      return false;
    }
    SavedSearch that = (SavedSearch) o;
    return (Objects.equals(guid, that.guid))
        && (Objects.equals(name, that.name))
        && (Objects.equals(query, that.query))
        && (updateSequenceNumIsSet == that.updateSequenceNumIsSet && (!updateSequenceNumIsSet || updateSequenceNum == that.updateSequenceNum));
  }

  @Override
  public int hashCode() {
    return Objects.hash(guid, name, query, updateSequenceNumIsSet ? updateSequenceNum : null);
  }
}
