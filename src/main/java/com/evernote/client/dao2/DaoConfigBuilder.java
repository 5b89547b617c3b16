/*
 * Builds DaoConfig instances with chained setters that write the config's package-private fields
 * directly. The session limit has no setter here.
 */
package com.evernote.client.dao2;

public final class DaoConfigBuilder {

  private DaoConfig config = new DaoConfig((byte) 0);

  /**
   * Hands out the current config and starts a fresh default one. Setter calls after build
   * therefore never change a config already returned.
   */
  public final DaoConfig build() {
    DaoConfig ret = this.config;
    this.config = new DaoConfig((byte) 0);
    return ret;
  }

  public final DaoConfigBuilder setHook(ServiceFactory hook) {
    this.config.hook = hook;
    return this;
  }

  public final DaoConfigBuilder setAccessLevel(AccessLevel accessLevel) {
    this.config.accessLevel = accessLevel;
    return this;
  }

  public final DaoConfigBuilder setUserSync(boolean sync) {
    this.config.user = sync;
    return this;
  }

  public final DaoConfigBuilder setNotebookSync(boolean sync) {
    this.config.notebook = sync;
    return this;
  }

  public final DaoConfigBuilder setAppDataSync(boolean sync) {
    this.config.appData = sync;
    return this;
  }

  public final DaoConfigBuilder setResourceSync(boolean sync) {
    this.config.linkedNotebook = sync;
    return this;
  }

}
