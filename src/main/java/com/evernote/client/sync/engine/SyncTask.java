package com.evernote.client.sync.engine;

import com.evernote.client.dao.ClientException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

/**
 * Base contract shared by SyncStep, FetchTask, CountTask and MeasureTask, each of which redeclares
 * hasNext and close.
 */
public interface SyncTask {
   boolean hasNext();

   Object next() throws ClientException, IOException, NoSuchAlgorithmException, ParserConfigurationException, XPathExpressionException;

   void close();
}
