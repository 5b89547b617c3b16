// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Only Serializable here, while the generated Thrift class also implements TBase with read, write
 * and deepCopy.
 */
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

  public void addToKeysOnly(String elem) {
    if (this.keysOnly == null) {
      this.keysOnly = new HashSet<String>();
    }
    this.keysOnly.add(elem);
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

  public void putToFullMap(String key, String val) {
    if (this.fullMap == null) {
      this.fullMap = new HashMap<String, String>();
    }
    this.fullMap.put(key, val);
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

  @Override
  public String toString() {
    return "LazyMap(" + (keysOnly == null ? "" : "keysOnly:" + keysOnly) + (keysOnly != null && fullMap != null ? ", " : "")
        + (fullMap == null ? "" : "fullMap:" + fullMap) + ")";
  }
}
