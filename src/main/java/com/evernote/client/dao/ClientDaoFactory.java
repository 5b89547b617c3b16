/*
 * Holds one process-wide factory that turns a LoginInfo into a DaoSet. A subclass is constructed
 * once, then install() publishes it; create() delegates to its newDao and fails until install has
 * run.
 */
package com.evernote.client.dao;

import com.evernote.client.session.LoginInfo;

public abstract class ClientDaoFactory
{
  private static volatile ClientDaoFactory instance = null;
  
  /**
   * @throws IllegalStateException if called before {@link #install()}
   */
  public static DaoSet create(LoginInfo result)
  {
    if (instance == null) {
      throw new IllegalStateException("Factory instance not installed");
    }
    
    return instance.newDao(result);
  }
  
  /**
   * Installs a singleton instance.
   * 
   * @throws IllegalStateException if instance already exists
   */
  public final synchronized void install()
  {
    if (instance != null) {
      throw new IllegalStateException("Instance already exists for singleton");
    }
   
    instance = this;
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    throw new CloneNotSupportedException();
  }
  
  private static volatile boolean initialized = false;
  
  protected ClientDaoFactory()
  {
    // helps to enforce singleton constraint
    synchronized (ClientDaoFactory.class) 
    {
      // The flag is set by the first construction and never reset, so a second instance of any
      // subclass throws, even if the first was never installed.
      if (initialized) {
        throw new IllegalStateException("ClientDaoFactory is singleton");
      }
      
      initialized = true;
    }
  }
  
  protected abstract DaoSet newDao(LoginInfo result);
}
