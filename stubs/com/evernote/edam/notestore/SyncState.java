// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.notestore;

import java.io.Serializable;
import java.util.Objects;

/**
 * Only Serializable here, while the generated Thrift class also implements TBase, with protocol
 * read and write and deepCopy; this stub has none of them.
 */
public class SyncState implements Serializable {
  private long currentTime;
  private boolean currentTimeIsSet;
  private long fullSyncBefore;
  private boolean fullSyncBeforeIsSet;
  private int updateCount;
  private boolean updateCountIsSet;
  private long uploaded;
  private boolean uploadedIsSet;

  public SyncState() {
  }

  public long getCurrentTime() {
    return this.currentTime;
  }

  public SyncState setCurrentTime(long currentTime) {
    this.currentTime = currentTime;
    this.currentTimeIsSet = true;
    return this;
  }

  public boolean isSetCurrentTime() {
    return this.currentTimeIsSet;
  }

  public void unsetCurrentTime() {
    this.currentTimeIsSet = false;
  }

  public long getFullSyncBefore() {
    return this.fullSyncBefore;
  }

  public SyncState setFullSyncBefore(long fullSyncBefore) {
    this.fullSyncBefore = fullSyncBefore;
    this.fullSyncBeforeIsSet = true;
    return this;
  }

  public boolean isSetFullSyncBefore() {
    return this.fullSyncBeforeIsSet;
  }

  public void unsetFullSyncBefore() {
    this.fullSyncBeforeIsSet = false;
  }

  public int getUpdateCount() {
    return this.updateCount;
  }

  public SyncState setUpdateCount(int updateCount) {
    this.updateCount = updateCount;
    this.updateCountIsSet = true;
    return this;
  }

  public boolean isSetUpdateCount() {
    return this.updateCountIsSet;
  }

  public void unsetUpdateCount() {
    this.updateCountIsSet = false;
  }

  public long getUploaded() {
    return this.uploaded;
  }

  public SyncState setUploaded(long uploaded) {
    this.uploaded = uploaded;
    this.uploadedIsSet = true;
    return this;
  }

  public boolean isSetUploaded() {
    return this.uploadedIsSet;
  }

  public void unsetUploaded() {
    this.uploadedIsSet = false;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SyncState)) {
      return false;
    }
    SyncState that = (SyncState) o;
    return (currentTimeIsSet == that.currentTimeIsSet && (!currentTimeIsSet || currentTime == that.currentTime))
        && (fullSyncBeforeIsSet == that.fullSyncBeforeIsSet && (!fullSyncBeforeIsSet || fullSyncBefore == that.fullSyncBefore))
        && (updateCountIsSet == that.updateCountIsSet && (!updateCountIsSet || updateCount == that.updateCount))
        && (uploadedIsSet == that.uploadedIsSet && (!uploadedIsSet || uploaded == that.uploaded));
  }

  @Override
  public int hashCode() {
    return Objects.hash(currentTimeIsSet ? currentTime : null, fullSyncBeforeIsSet ? fullSyncBefore : null, updateCountIsSet ? updateCount : null, uploadedIsSet ? uploaded : null);
  }
}
