// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.userstore;

import java.io.Serializable;
import java.util.Objects;

/**
 * As with BootstrapInfo, there is no Thrift read or write here, unlike the library's type.
 */
public class BootstrapProfile implements Serializable {
  private String name;
  private BootstrapSettings settings;

  public BootstrapProfile() {
  }

  public String getName() {
    return this.name;
  }

  public BootstrapProfile setName(String name) {
    this.name = name;
    return this;
  }

  public boolean isSetName() {
    return this.name != null;
  }

  public void unsetName() {
    this.name = null;
  }

  public BootstrapSettings getSettings() {
    return this.settings;
  }

  public BootstrapProfile setSettings(BootstrapSettings settings) {
    this.settings = settings;
    return this;
  }

  public boolean isSetSettings() {
    return this.settings != null;
  }

  public void unsetSettings() {
    this.settings = null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BootstrapProfile)) {
      return false;
    }
    BootstrapProfile that = (BootstrapProfile) o;
    return (Objects.equals(name, that.name))
        && (Objects.equals(settings, that.settings));
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, settings);
  }
}
