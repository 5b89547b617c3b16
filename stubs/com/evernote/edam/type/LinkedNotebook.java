// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.Serializable;
import java.util.Objects;

public class LinkedNotebook implements Serializable {
  private String username;
  private String shardId;
  private String shareKey;
  private String uri;
  private String guid;
  private int updateSequenceNum;
  private boolean updateSequenceNumIsSet;

  public LinkedNotebook() {
  }

  public String getUsername() {
    return this.username;
  }

  public LinkedNotebook setUsername(String username) {
    this.username = username;
    return this;
  }

  public boolean isSetUsername() {
    return this.username != null;
  }

  public void unsetUsername() {
    this.username = null;
  }

  public String getShardId() {
    return this.shardId;
  }

  public LinkedNotebook setShardId(String shardId) {
    this.shardId = shardId;
    return this;
  }

  public boolean isSetShardId() {
    return this.shardId != null;
  }

  public void unsetShardId() {
    this.shardId = null;
  }

  public String getShareKey() {
    return this.shareKey;
  }

  public LinkedNotebook setShareKey(String shareKey) {
    this.shareKey = shareKey;
    return this;
  }

  public boolean isSetShareKey() {
    return this.shareKey != null;
  }

  public void unsetShareKey() {
    this.shareKey = null;
  }

  public String getUri() {
    return this.uri;
  }

  public LinkedNotebook setUri(String uri) {
    this.uri = uri;
    return this;
  }

  public boolean isSetUri() {
    return this.uri != null;
  }

  public void unsetUri() {
    this.uri = null;
  }

  public String getGuid() {
    return this.guid;
  }

  public LinkedNotebook setGuid(String guid) {
    this.guid = guid;
    return this;
  }

  public boolean isSetGuid() {
    return this.guid != null;
  }

  public void unsetGuid() {
    this.guid = null;
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public LinkedNotebook setUpdateSequenceNum(int updateSequenceNum) {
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

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof LinkedNotebook)) {
      return false;
    }
    LinkedNotebook that = (LinkedNotebook) o;
    return (Objects.equals(username, that.username))
        && (Objects.equals(shardId, that.shardId))
        && (Objects.equals(shareKey, that.shareKey))
        && (Objects.equals(uri, that.uri))
        && (Objects.equals(guid, that.guid))
        && (updateSequenceNumIsSet == that.updateSequenceNumIsSet && (!updateSequenceNumIsSet || updateSequenceNum == that.updateSequenceNum));
  }

  @Override
  public int hashCode() {
    return Objects.hash(username, shardId, shareKey, uri, guid, updateSequenceNumIsSet ? updateSequenceNum : null);
  }
}
