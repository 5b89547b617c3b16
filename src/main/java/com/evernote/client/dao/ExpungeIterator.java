/*
 * Chains the expunge tasks of each Dao in a list into one sequence of guids, got from each Dao's
 * expungeIterator. countItems is answered by whichever inner task is current.
 */
package com.evernote.client.dao;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.engine.CountTask;
import com.evernote.client.sync.engine.SyncTask;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

public final class ExpungeIterator extends CompositeIterator implements CountTask
{
  @Override
  protected final SyncTask openIterator(Object obj) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    return expungeIteratorOf((Dao) obj);
  }

  @Override
  public final String nextGuid() throws ClientException, IOException, NoSuchAlgorithmException, ParserConfigurationException, XPathExpressionException
  {
    // Items from the inner tasks are cast to String guids.
    return (String) super.next();
  }

  public ExpungeIterator(List list) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    super(list);
  }

  @Override
  public final int countItems(SessionNoteStore sns) throws com.evernote.edam.error.EDAMNotFoundException
  {
    // Null when every Dao's expunge task was empty or after close(); otherwise the count comes
    // from the current Dao's task alone, not the whole chain.
    if (null == mCurIter) {
      throw new IllegalStateException("No entity for expunge");
    }
    return ((CountTask) mCurIter).countItems(sns);
  }

  private static CountTask expungeIteratorOf(Dao daoAssigned) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    return daoAssigned.expungeIterator();
  }
}
