// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds an attached resource's fields, with presence given by null checks or IsSet flags; equals
 * and hashCode count only present values. Unlike the generated Thrift class, it implements only
 * Serializable, so it lacks TBase read and write, deepCopy, a copy constructor and setXxxIsSet
 * methods. It also has no toString override, so it prints as Object.toString does instead of
 * listing its fields.
 */
public class Resource implements Serializable {
  private String guid;
  private String noteGuid;
  private Data data;
  private String mime;
  private short width;
  private boolean widthIsSet;
  private short height;
  private boolean heightIsSet;
  private short duration;
  private boolean durationIsSet;
  private boolean active;
  private boolean activeIsSet;
  private Data recognition;
  private ResourceAttributes attributes;
  private int updateSequenceNum;
  private boolean updateSequenceNumIsSet;
  private Data alternateData;

  public Resource() {
  }

  public String getGuid() {
    return this.guid;
  }

  public Resource setGuid(String guid) {
    this.guid = guid;
    return this;
  }

  public boolean isSetGuid() {
    return this.guid != null;
  }

  public void unsetGuid() {
    this.guid = null;
  }

  public String getNoteGuid() {
    return this.noteGuid;
  }

  public Resource setNoteGuid(String noteGuid) {
    this.noteGuid = noteGuid;
    return this;
  }

  public boolean isSetNoteGuid() {
    return this.noteGuid != null;
  }

  public void unsetNoteGuid() {
    this.noteGuid = null;
  }

  public Data getData() {
    return this.data;
  }

  public Resource setData(Data data) {
    this.data = data;
    return this;
  }

  public boolean isSetData() {
    return this.data != null;
  }

  public void unsetData() {
    this.data = null;
  }

  public String getMime() {
    return this.mime;
  }

  public Resource setMime(String mime) {
    this.mime = mime;
    return this;
  }

  public boolean isSetMime() {
    return this.mime != null;
  }

  public void unsetMime() {
    this.mime = null;
  }

  public short getWidth() {
    return this.width;
  }

  public Resource setWidth(short width) {
    this.width = width;
    this.widthIsSet = true;
    return this;
  }

  public boolean isSetWidth() {
    return this.widthIsSet;
  }

  public void unsetWidth() {
    this.widthIsSet = false;
  }

  public short getHeight() {
    return this.height;
  }

  public Resource setHeight(short height) {
    this.height = height;
    this.heightIsSet = true;
    return this;
  }

  public boolean isSetHeight() {
    return this.heightIsSet;
  }

  public void unsetHeight() {
    this.heightIsSet = false;
  }

  public short getDuration() {
    return this.duration;
  }

  public Resource setDuration(short duration) {
    this.duration = duration;
    this.durationIsSet = true;
    return this;
  }

  public boolean isSetDuration() {
    return this.durationIsSet;
  }

  public void unsetDuration() {
    this.durationIsSet = false;
  }

  public boolean isActive() {
    return this.active;
  }

  public Resource setActive(boolean active) {
    this.active = active;
    this.activeIsSet = true;
    return this;
  }

  public boolean isSetActive() {
    return this.activeIsSet;
  }

  public void unsetActive() {
    this.activeIsSet = false;
  }

  public Data getRecognition() {
    return this.recognition;
  }

  public Resource setRecognition(Data recognition) {
    this.recognition = recognition;
    return this;
  }

  public boolean isSetRecognition() {
    return this.recognition != null;
  }

  public void unsetRecognition() {
    this.recognition = null;
  }

  public ResourceAttributes getAttributes() {
    return this.attributes;
  }

  public Resource setAttributes(ResourceAttributes attributes) {
    this.attributes = attributes;
    return this;
  }

  public boolean isSetAttributes() {
    return this.attributes != null;
  }

  public void unsetAttributes() {
    this.attributes = null;
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public Resource setUpdateSequenceNum(int updateSequenceNum) {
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

  public Data getAlternateData() {
    return this.alternateData;
  }

  public Resource setAlternateData(Data alternateData) {
    this.alternateData = alternateData;
    return this;
  }

  public boolean isSetAlternateData() {
    return this.alternateData != null;
  }

  public void unsetAlternateData() {
    this.alternateData = null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Resource)) {
      return false;
    }
    Resource that = (Resource) o;
    return (Objects.equals(guid, that.guid))
        && (Objects.equals(noteGuid, that.noteGuid))
        && (Objects.equals(data, that.data))
        && (Objects.equals(mime, that.mime))
        && (widthIsSet == that.widthIsSet && (!widthIsSet || width == that.width))
        && (heightIsSet == that.heightIsSet && (!heightIsSet || height == that.height))
        && (durationIsSet == that.durationIsSet && (!durationIsSet || duration == that.duration))
        && (activeIsSet == that.activeIsSet && (!activeIsSet || active == that.active))
        && (Objects.equals(recognition, that.recognition))
        && (Objects.equals(attributes, that.attributes))
        && (updateSequenceNumIsSet == that.updateSequenceNumIsSet && (!updateSequenceNumIsSet || updateSequenceNum == that.updateSequenceNum))
        && (Objects.equals(alternateData, that.alternateData));
  }

  @Override
  public int hashCode() {
    return Objects.hash(guid, noteGuid, data, mime, widthIsSet ? width : null, heightIsSet ? height : null, durationIsSet ? duration : null, activeIsSet ? active : null, recognition, attributes, updateSequenceNumIsSet ? updateSequenceNum : null, alternateData);
  }
}
