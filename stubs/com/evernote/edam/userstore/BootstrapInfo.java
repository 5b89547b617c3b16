// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.userstore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Unlike the library's Thrift-generated type, this class has no read or write methods, so it is
 * never sent over Thrift.
 */
public class BootstrapInfo implements Serializable {
  private List<BootstrapProfile> profiles;

  public BootstrapInfo() {
  }

  public List<BootstrapProfile> getProfiles() {
    return this.profiles;
  }

  public BootstrapInfo setProfiles(List<BootstrapProfile> profiles) {
    this.profiles = profiles;
    return this;
  }

  public boolean isSetProfiles() {
    return this.profiles != null;
  }

  public void unsetProfiles() {
    this.profiles = null;
  }

  public int getProfilesSize() {
    return this.profiles == null ? 0 : this.profiles.size();
  }

  public Iterator<BootstrapProfile> getProfilesIterator() {
    return this.profiles == null ? null : this.profiles.iterator();
  }

  public void addToProfiles(BootstrapProfile elem) {
    if (this.profiles == null) {
      this.profiles = new ArrayList<BootstrapProfile>();
    }
    this.profiles.add(elem);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BootstrapInfo)) {
      return false;
    }
    BootstrapInfo that = (BootstrapInfo) o;
    return (Objects.equals(profiles, that.profiles));
  }

  @Override
  public int hashCode() {
    return Objects.hash(profiles);
  }
}
