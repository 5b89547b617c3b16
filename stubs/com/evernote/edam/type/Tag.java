// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds a tag and its parent link, compared only where present. Unlike the generated Thrift class,
 * it has no TBase serialization, deepCopy or setXxxIsSet methods.
 */
public class Tag implements Serializable {
  private String guid;
  private String name;
  private String parentGuid;
  private int updateSequenceNum;
  private boolean updateSequenceNumIsSet;

  public Tag() {
  }

  public String getGuid() {
    return this.guid;
  }

  public Tag setGuid(String guid) {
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

  public Tag setName(String name) {
    this.name = name;
    return this;
  }

  public boolean isSetName() {
    return this.name != null;
  }

  public void unsetName() {
    this.name = null;
  }

  public String getParentGuid() {
    return this.parentGuid;
  }

  public Tag setParentGuid(String parentGuid) {
    this.parentGuid = parentGuid;
    return this;
  }

  public boolean isSetParentGuid() {
    return this.parentGuid != null;
  }

  public void unsetParentGuid() {
    this.parentGuid = null;
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public Tag setUpdateSequenceNum(int updateSequenceNum) {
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
    if (!(o instanceof Tag)) {
      return false;
    }
    Tag that = (Tag) o;
    return (Objects.equals(guid, that.guid))
        && (Objects.equals(name, that.name))
        && (Objects.equals(parentGuid, that.parentGuid))
        && (updateSequenceNumIsSet == that.updateSequenceNumIsSet && (!updateSequenceNumIsSet || updateSequenceNum == that.updateSequenceNum));
  }

  @Override
  public int hashCode() {
    return Objects.hash(guid, name, parentGuid, updateSequenceNumIsSet ? updateSequenceNum : null);
  }

  @Override
  public String toString() {
    return "Tag(guid:" + guid + ", name:" + name + (parentGuid == null ? "" : ", parentGuid:" + parentGuid)
        + (updateSequenceNumIsSet ? ", updateSequenceNum:" + updateSequenceNum : "") + ")";
  }
}
