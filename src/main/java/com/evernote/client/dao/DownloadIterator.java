/*
 * Chains the download steps of several sync sources into one sequence of guids, asking each
 * SyncSource in the list for a new sync iterator. nextGuid advances through the chain and download
 * forwards to the current step, so a download applies to the source of the guid last returned.
 */
package com.evernote.client.dao;

import android.util.Log;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.engine.SyncStep;
import com.evernote.client.sync.engine.SyncTask;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public final class DownloadIterator extends CompositeIterator implements SyncStep
{
  @Override
  protected final SyncTask openIterator(Object obj) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    // The list must hold SyncSource objects, not plain Dao ones; SwitchingDao passes its
    // syncSources list here.
    return syncIteratorOf((SyncSource) obj);
  }

  @Override
  public final String nextGuid() throws ClientException, IOException, NoSuchAlgorithmException, ParserConfigurationException, XPathExpressionException
  {
    // Each item from the inner steps is expected to be a String guid; other types throw
    // ClassCastException.
    return (String) super.next();
  }

  public DownloadIterator(List list) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    super(list);
  }

  /**
   * @param sns the note store passed to the current iterator
   * @throws ClientException
   * @throws IOException
   * @throws NoSuchAlgorithmException
   * @throws SQLException
   * @throws SAXException 
   * @throws ParserConfigurationException
   * @see com.evernote.client.sync.engine.SyncStep#download(com.evernote.client.session.SessionNoteStore)
   */
  @Override
  public final void download(SessionNoteStore sns) throws ClientException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException,
      XPathExpressionException, SAXException
  {
    // Null when no source had any step, or after close().
    if (null == mCurIter) {
      throw new IllegalStateException("No " + "'current'" + " iterator for " + "download");
    }

    // The class-name lookup and string building run only when DEBUG logging is on for this tag.
    if (Log.isLoggable("SwNoteDaoDwnCntIter", Log.DEBUG))
    {
      Log.d("SwNoteDaoDwnCntIter", "Passing along " + "download" + " request to class " + ((SyncStep) mCurIter).getClass().getName());
    }
    ((SyncStep) mCurIter).download(sns);
  }

  private static SyncStep syncIteratorOf(SyncSource daoAssigned) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    return daoAssigned.newSyncIterator();
  }

}
