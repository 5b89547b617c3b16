package com.evernote.client.sync.engine;

import com.evernote.client.dao.ClientException;
import com.evernote.client.session.SessionNoteStore;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * A SyncTask that is also stepped. nextGuid returns a String, and download runs against a
 * SessionNoteStore.
 */
public interface SyncStep extends SyncTask {
   String nextGuid() throws ClientException, IOException, NoSuchAlgorithmException, ParserConfigurationException, XPathExpressionException;

   /**
    * Unlike nextGuid, download may also throw SQLException and SAXException.
    */
   void download(SessionNoteStore sns) throws ClientException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException;

   @Override
   boolean hasNext();

   @Override
   void close();
}
