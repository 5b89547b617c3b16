// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class LazyMap implements Serializable {
  private Set<String> keysOnly;
  private Map<String, String> fullMap;

  public LazyMap() {
  }

  public Set<String> getKeysOnly() {
    return this.keysOnly;
  }

  public LazyMap setKeysOnly(Set<String> keysOnly) {
    this.keysOnly = keysOnly;
    return this;
  }

  public boolean isSetKeysOnly() {
    return this.keysOnly != null;
  }

  public void unsetKeysOnly() {
    this.keysOnly = null;
  }

  public Map<String, String> getFullMap() {
    return this.fullMap;
  }

  public LazyMap setFullMap(Map<String, String> fullMap) {
    this.fullMap = fullMap;
    return this;
  }

  public boolean isSetFullMap() {
    return this.fullMap != null;
  }

  public void unsetFullMap() {
    this.fullMap = null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof LazyMap)) {
      return false;
    }
    LazyMap that = (LazyMap) o;
    return (Objects.equals(keysOnly, that.keysOnly))
        && (Objects.equals(fullMap, that.fullMap));
  }

  @Override
  public int hashCode() {
    return Objects.hash(keysOnly, fullMap);
  }
}
