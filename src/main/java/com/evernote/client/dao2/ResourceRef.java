/*
 * An immutable pair of a resource guid and a hex hash, printed as guid/hash.
 */
package com.evernote.client.dao2;

/**
 * Names a resource of a note by guid and hex data hash.
 */
public final class ResourceRef {
  public final String guid;
  public final String hash;

  public ResourceRef(String guid, String hash) {
    this.guid = guid;
    this.hash = hash;
  }

  @Override
  public String toString() {
    return guid + "/" + hash;
  }
}
