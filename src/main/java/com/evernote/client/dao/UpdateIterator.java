/*
 * Chains the update tasks of each Dao in a list, got from each Dao's updateIterator, into one
 * sequence. measure and getSize forward to the current inner task, the one that produced the last
 * item.
 */
package com.evernote.client.dao;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.engine.MeasureTask;
import com.evernote.client.sync.engine.SyncTask;

import java.sql.SQLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.thrift.TException;

public final class UpdateIterator extends CompositeIterator implements MeasureTask
{
  @Override
  protected final SyncTask openIterator(Object obj) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    // Elements must be Dao instances; the result is used as a MeasureTask by measure and getSize.
    return updateIteratorOf((Dao) obj);
  }

  public UpdateIterator(List list) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    super(list);
  }

  @Override
  public final int measure(SessionNoteStore sns) throws TException, MediaStateException, ClientException, SQLException
  {
    // Null when no Dao had pending updates, or after close(); both methods then throw
    // IllegalStateException.
    if (null == mCurIter) {
      throw new IllegalStateException("No entity for update");
    }
    return ((MeasureTask) mCurIter).measure(sns);
  }

  @Override
  public final long getSize()
  {
    if (null == mCurIter) {
      throw new IllegalStateException("No entity for update");
    }
    return ((MeasureTask) mCurIter).getSize();
  }

  private static MeasureTask updateIteratorOf(Dao daoAssigned) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    return daoAssigned.updateIterator();
  }

}
