package com.evernote.client.sync.engine;

import com.evernote.client.dao.ClientException;
import com.evernote.client.session.SessionNoteStore;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

/**
 * A SyncTask whose countItems returns an int and declares no checked exceptions, while nextGuid can
 * throw client, IO and XML errors.
 */
public interface CountTask extends SyncTask {
   String nextGuid() throws ClientException, IOException, NoSuchAlgorithmException, ParserConfigurationException, XPathExpressionException;

   int countItems(SessionNoteStore sns) throws com.evernote.edam.error.EDAMNotFoundException;

   @Override
   boolean hasNext();

   @Override
   void close();
}
