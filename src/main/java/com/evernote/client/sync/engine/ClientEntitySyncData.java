/*
 * A mutable holder of an entity's usn, dirty flag, name, content length and content hash. Until a
 * setter runs, these read 0, false or null.
 */
package com.evernote.client.sync.engine;

/**
 * The local sync state of one entity, filled by Dao.matchItem and read by SyncSession.
 */
public final class ClientEntitySyncData {
  private int usn;
  private boolean dirty;
  private String name;
  private int contentLength;
  private byte[] contentHash;

  /**
   * Changes only usn and dirty; the name, length and hash keep their earlier values.
   */
  public void setSyncState(int usn, boolean dirty) {
    this.usn = usn;
    this.dirty = dirty;
  }

  public void setLocalState(int usn, boolean dirty, String name, int contentLength, byte[] contentHash) {
    setSyncState(usn, dirty);
    this.name = name;
    this.contentLength = contentLength;
    // The array is stored as given, so later changes the caller makes to it show through
    // getContentHash.
    this.contentHash = contentHash;
  }

  public int getUsn() {
    return usn;
  }

  public boolean isDirty() {
    return dirty;
  }

  public String getName() {
    return name;
  }

  public int getContentLength() {
    return contentLength;
  }

  public byte[] getContentHash() {
    return contentHash;
  }
}
