// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds a notebook's publishing settings, with presence tracked by null checks and the ascending
 * flag. It has no toString and no TBase serialization, unlike the generated class.
 */
public class Publishing implements Serializable {
  private String uri;
  private NoteSortOrder order;
  private boolean ascending;
  private boolean ascendingIsSet;
  private String publicDescription;

  public Publishing() {
  }

  public String getUri() {
    return this.uri;
  }

  public Publishing setUri(String uri) {
    this.uri = uri;
    return this;
  }

  public boolean isSetUri() {
    return this.uri != null;
  }

  public void unsetUri() {
    this.uri = null;
  }

  public NoteSortOrder getOrder() {
    return this.order;
  }

  public Publishing setOrder(NoteSortOrder order) {
    this.order = order;
    return this;
  }

  public boolean isSetOrder() {
    return this.order != null;
  }

  public void unsetOrder() {
    this.order = null;
  }

  public boolean isAscending() {
    return this.ascending;
  }

  public Publishing setAscending(boolean ascending) {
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

  public String getPublicDescription() {
    return this.publicDescription;
  }

  public Publishing setPublicDescription(String publicDescription) {
    this.publicDescription = publicDescription;
    return this;
  }

  public boolean isSetPublicDescription() {
    return this.publicDescription != null;
  }

  public void unsetPublicDescription() {
    this.publicDescription = null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Publishing)) {
      return false;
    }
    Publishing that = (Publishing) o;
    return (Objects.equals(uri, that.uri))
        && (Objects.equals(order, that.order))
        && (ascendingIsSet == that.ascendingIsSet && (!ascendingIsSet || ascending == that.ascending))
        && (Objects.equals(publicDescription, that.publicDescription));
  }

  @Override
  public int hashCode() {
    return Objects.hash(uri, order, ascendingIsSet ? ascending : null, publicDescription);
  }
}
