/*
 * Base type for a store of one kind of synced entity: it matches, validates, creates, updates and
 * resolves conflicts for entities passed as plain Objects, reports their guid, USN and expunged
 * state, and exposes task factories for expunges, updates and creates. Optional abilities are
 * found through the instanceof checks in asSyncSource and asLookup.
 */
package com.evernote.client.dao;

import com.evernote.client.dao2.MediaStateException;
import a.b.b_2;
import com.evernote.client.sync.engine.ClientEntitySyncData;
import com.evernote.client.sync.engine.CountTask;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;

import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONException;

public abstract class Dao
{
  private static final b_2 LOG = a.b.c.a(Dao.class);

  /**
   * Provides an optional way to provide a sync adapter.
   */
  public final SyncSource asSyncSource()
  {
    // Returns this object itself when the subclass also implements SyncSource, and null otherwise;
    // SwitchingDao uses it to decide which DAOs join its download list.
    return this instanceof SyncSource ? (SyncSource) this : null;
  }
 
  /**
   * Returns an optional way to provide a lookup.
   */
  public final KeyedLookup asLookup()
  {
    // Same pattern as asSyncSource: null means the subclass offers no KeyedLookup.
    return this instanceof KeyedLookup ? (KeyedLookup) this : null;
  }

  public abstract boolean matchItem(String a, ClientEntitySyncData b) throws MediaStateException, ClientException;

  public abstract boolean validate(String name) throws ClientException;

  public abstract void syncCreate2(Object node) throws MediaStateException, SQLException, JSONException;
  public abstract void syncUpdate(Object node, String updateSequenceNum) throws MediaStateException, ClientException, SQLException, JSONException;
  public abstract void syncConflict(Object node) throws MediaStateException, ClientException, SQLException, JSONException;

  public abstract boolean isExpunged(Object node) throws SQLException;
  public abstract String getGuid(Object node);
  public abstract int getUsn(Object node);

  public abstract String getTypeName();

  /**
   * Returns the iterator for expunges.
   */
  public abstract CountTask expungeIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException;

  /** 
   * Returns the iterator for updates.
   */
  public abstract MeasureTask updateIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException;

  /**
   * Returns the iterator for creates.
   * 
   * @return create iterator
   */
  public abstract FetchTask createIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException;
}
