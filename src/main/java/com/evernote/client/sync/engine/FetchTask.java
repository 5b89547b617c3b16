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
 * A SyncTask whose getSize returns a long and whose fetch runs against a SessionNoteStore.
 */
public interface FetchTask extends SyncTask {
   long getSize();

   /**
    * May throw org.apache.thrift.TException, MediaStateException, ClientException or SQLException, but none of the IO
    * or XML exceptions that next declares.
    */
   Object fetch(SessionNoteStore sns) throws org.apache.thrift.TException, MediaStateException, ClientException, SQLException;

   @Override
   boolean hasNext();

   @Override
   Object next() throws ClientException, IOException, NoSuchAlgorithmException, ParserConfigurationException, XPathExpressionException;

   @Override
   void close();
}
