/*
 * Adds a size query and a measure step against a SessionNoteStore to the hasNext, next and close
 * of SyncTask. measure may fail with Thrift, media-state, client or SQL exceptions, unlike next,
 * which declares client, IO, algorithm-lookup and XML ones, so callers handle the two paths
 * separately.
 */
package com.evernote.client.sync.engine;

import com.evernote.client.dao.ClientException;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.SessionNoteStore;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

/**
 * A SyncTask whose getSize returns a long and whose measure returns an int from a
 * SessionNoteStore.
 */
public interface MeasureTask extends SyncTask {
   long getSize();

   int measure(SessionNoteStore sns) throws org.apache.thrift.TException, MediaStateException, ClientException, SQLException;

   @Override
   boolean hasNext();

   @Override
   Object next() throws ClientException, IOException, NoSuchAlgorithmException, ParserConfigurationException, XPathExpressionException;

   @Override
   void close();
}
