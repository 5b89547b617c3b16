/*
 * Declares what a Dao offers to downloads: a fresh sync step, restoring from a string, and
 * per-object serialization and integer ids.
 */
package com.evernote.client.dao;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.sync.engine.SyncStep;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

/**
 * Provides source-specific sync data.
 */
public interface SyncSource
{
  SyncStep newSyncIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException;

  void restoreFrom(String serialized) throws MediaStateException, ClientException;
  
  byte[] serialize(Object obj);
  
  int idOf(Object obj);
}
