/*
 * Holds the options read by AndroidClientDao: access level, session limit, note-DAO hook and
 * per-area sync flags. It is filled only through DaoConfigBuilder.
 */
package com.evernote.client.dao2;

public final class DaoConfig {

  /**
   * Defaults are no access, an unlimited session count (Integer.MAX_VALUE), no hook, and every
   * sync flag off.
   */
  AccessLevel accessLevel = AccessLevel.NO_ACCESS;
  private int maxSessionCount = Integer.MAX_VALUE;
  ServiceFactory hook = null;
  boolean user = false;
  boolean notebook = false;
  boolean appData = false;
  boolean linkedNotebook = false;

  /**
   * Package-private route to the private no-arg constructor, so only classes in this package, such
   * as the builder, can create configs.
   */
  DaoConfig(byte unused) {
    this();
  }

  public final ServiceFactory getHook() {
    return this.hook;
  }

  public final boolean getUserSync() {
    return this.user;
  }

  public final boolean getNotebookSync() {
    return this.notebook;
  }

  public final boolean getAppDataSync() {
    return this.appData;
  }

  public final boolean getResourceSync() {
    return this.linkedNotebook;
  }

  public final AccessLevel getAccessLevel() {
    return this.accessLevel;
  }

  public final int getMaxSessionCount() {
    return this.maxSessionCount;
  }

  private DaoConfig() {
  }
}
