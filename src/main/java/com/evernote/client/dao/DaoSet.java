/*
 * Groups the DAOs of one login with hooks that track and drive a sync run: last sync time, state,
 * start, retry scheduling, stop and finish.
 */
package com.evernote.client.dao;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.LoginInfo;

public abstract class DaoSet
{

  public void onClose()
  {
  }

  /**
   * Each DAO getter returns null by default, so callers must handle a set that lacks that entity
   * type unless a subclass overrides it.
   */
  public Dao getNoteDao()
  {
    return null;
  }

  public Dao getResourceDao()
  {
    return null;
  }

  public Dao getNotebookDao()
  {
    return null;
  }

  public Dao getTagDao()
  {
    return null;
  }

  public Dao getLinkedNotebookDao()
  {
    return null;
  }

  public abstract long getLastSyncTime() throws MediaStateException;

  public abstract int getSyncState() throws MediaStateException;

  public abstract void startSync() throws MediaStateException;

  public abstract void scheduleRetry(int status, long retryTime) throws MediaStateException;

  public abstract void stop();

  public abstract void finishSync() throws MediaStateException;

  protected LoginInfo database = null;

  public final LoginInfo getLoginInfo()
  {
    return database;
  }

  protected DaoSet(LoginInfo database)
  {
    this.database = database;
  }
}
