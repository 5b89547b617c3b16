// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.Serializable;
import java.util.Objects;

public class User implements Serializable {
  private int id;
  private boolean idIsSet;
  private String username;
  private String email;
  private String name;
  private String shardId;
  private Accounting accounting;

  public User() {
  }

  public int getId() {
    return this.id;
  }

  public User setId(int id) {
    this.id = id;
    this.idIsSet = true;
    return this;
  }

  public boolean isSetId() {
    return this.idIsSet;
  }

  public void unsetId() {
    this.idIsSet = false;
  }

  public String getUsername() {
    return this.username;
  }

  public User setUsername(String username) {
    this.username = username;
    return this;
  }

  public boolean isSetUsername() {
    return this.username != null;
  }

  public void unsetUsername() {
    this.username = null;
  }

  public String getEmail() {
    return this.email;
  }

  public User setEmail(String email) {
    this.email = email;
    return this;
  }

  public boolean isSetEmail() {
    return this.email != null;
  }

  public void unsetEmail() {
    this.email = null;
  }

  public String getName() {
    return this.name;
  }

  public User setName(String name) {
    this.name = name;
    return this;
  }

  public boolean isSetName() {
    return this.name != null;
  }

  public void unsetName() {
    this.name = null;
  }

  public String getShardId() {
    return this.shardId;
  }

  public User setShardId(String shardId) {
    this.shardId = shardId;
    return this;
  }

  public boolean isSetShardId() {
    return this.shardId != null;
  }

  public void unsetShardId() {
    this.shardId = null;
  }

  public Accounting getAccounting() {
    return this.accounting;
  }

  public User setAccounting(Accounting accounting) {
    this.accounting = accounting;
    return this;
  }

  public boolean isSetAccounting() {
    return this.accounting != null;
  }

  public void unsetAccounting() {
    this.accounting = null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof User)) {
      return false;
    }
    User that = (User) o;
    return (idIsSet == that.idIsSet && (!idIsSet || id == that.id))
        && (Objects.equals(username, that.username))
        && (Objects.equals(email, that.email))
        && (Objects.equals(name, that.name))
        && (Objects.equals(shardId, that.shardId))
        && (Objects.equals(accounting, that.accounting));
  }

  @Override
  public int hashCode() {
    return Objects.hash(idIsSet ? id : null, username, email, name, shardId, accounting);
  }
}
