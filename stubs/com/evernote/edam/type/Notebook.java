// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds notebook fields, with a null check or an IsSet flag telling which fields are present;
 * equals and hashCode compare only present values. Unlike the Thrift-generated library class, it
 * implements only Serializable, so it has no TBase read or write, no deepCopy, no copy constructor
 * and no setXxxIsSet methods.
 */
public class Notebook implements Serializable {
  private String guid;
  private String name;
  private int updateSequenceNum;
  private boolean updateSequenceNumIsSet;
  private boolean defaultNotebook;
  private boolean defaultNotebookIsSet;
  private long serviceCreated;
  private boolean serviceCreatedIsSet;
  private long serviceUpdated;
  private boolean serviceUpdatedIsSet;
  private Publishing publishing;
  private boolean published;
  private boolean publishedIsSet;
  private String stack;

  public Notebook() {
  }

  public String getGuid() {
    return this.guid;
  }

  public Notebook setGuid(String guid) {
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

  public Notebook setName(String name) {
    this.name = name;
    return this;
  }

  public boolean isSetName() {
    return this.name != null;
  }

  public void unsetName() {
    this.name = null;
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public Notebook setUpdateSequenceNum(int updateSequenceNum) {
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

  public boolean isDefaultNotebook() {
    return this.defaultNotebook;
  }

  public Notebook setDefaultNotebook(boolean defaultNotebook) {
    this.defaultNotebook = defaultNotebook;
    this.defaultNotebookIsSet = true;
    return this;
  }

  public boolean isSetDefaultNotebook() {
    return this.defaultNotebookIsSet;
  }

  public void unsetDefaultNotebook() {
    this.defaultNotebookIsSet = false;
  }

  public long getServiceCreated() {
    return this.serviceCreated;
  }

  public Notebook setServiceCreated(long serviceCreated) {
    this.serviceCreated = serviceCreated;
    this.serviceCreatedIsSet = true;
    return this;
  }

  public boolean isSetServiceCreated() {
    return this.serviceCreatedIsSet;
  }

  public void unsetServiceCreated() {
    this.serviceCreatedIsSet = false;
  }

  public long getServiceUpdated() {
    return this.serviceUpdated;
  }

  public Notebook setServiceUpdated(long serviceUpdated) {
    this.serviceUpdated = serviceUpdated;
    this.serviceUpdatedIsSet = true;
    return this;
  }

  public boolean isSetServiceUpdated() {
    return this.serviceUpdatedIsSet;
  }

  public void unsetServiceUpdated() {
    this.serviceUpdatedIsSet = false;
  }

  public Publishing getPublishing() {
    return this.publishing;
  }

  public Notebook setPublishing(Publishing publishing) {
    this.publishing = publishing;
    return this;
  }

  public boolean isSetPublishing() {
    return this.publishing != null;
  }

  public void unsetPublishing() {
    this.publishing = null;
  }

  public boolean isPublished() {
    return this.published;
  }

  public Notebook setPublished(boolean published) {
    this.published = published;
    this.publishedIsSet = true;
    return this;
  }

  public boolean isSetPublished() {
    return this.publishedIsSet;
  }

  public void unsetPublished() {
    this.publishedIsSet = false;
  }

  public String getStack() {
    return this.stack;
  }

  public Notebook setStack(String stack) {
    this.stack = stack;
    return this;
  }

  public boolean isSetStack() {
    return this.stack != null;
  }

  public void unsetStack() {
    this.stack = null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Notebook)) {
      return false;
    }
    Notebook that = (Notebook) o;
    return (Objects.equals(guid, that.guid))
        && (Objects.equals(name, that.name))
        && (updateSequenceNumIsSet == that.updateSequenceNumIsSet && (!updateSequenceNumIsSet || updateSequenceNum == that.updateSequenceNum))
        && (defaultNotebookIsSet == that.defaultNotebookIsSet && (!defaultNotebookIsSet || defaultNotebook == that.defaultNotebook))
        && (serviceCreatedIsSet == that.serviceCreatedIsSet && (!serviceCreatedIsSet || serviceCreated == that.serviceCreated))
        && (serviceUpdatedIsSet == that.serviceUpdatedIsSet && (!serviceUpdatedIsSet || serviceUpdated == that.serviceUpdated))
        && (Objects.equals(publishing, that.publishing))
        && (publishedIsSet == that.publishedIsSet && (!publishedIsSet || published == that.published))
        && (Objects.equals(stack, that.stack));
  }

  @Override
  public int hashCode() {
    return Objects.hash(guid, name, updateSequenceNumIsSet ? updateSequenceNum : null, defaultNotebookIsSet ? defaultNotebook : null, serviceCreatedIsSet ? serviceCreated : null, serviceUpdatedIsSet ? serviceUpdated : null, publishing, publishedIsSet ? published : null, stack);
  }

  @Override
  public String toString() {
    // Prints only guid, name, updateSequenceNum, defaultNotebook and stack, whereas the generated
    // class prints every set field, including serviceCreated, serviceUpdated, publishing and
    // published.
    return "Notebook(guid:" + guid + ", name:" + name
        + (updateSequenceNumIsSet ? ", updateSequenceNum:" + updateSequenceNum : "")
        + (defaultNotebookIsSet ? ", defaultNotebook:" + defaultNotebook : "")
        + (stack == null ? "" : ", stack:" + stack) + ")";
  }
}
