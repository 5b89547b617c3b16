/*
 * Walks the create tasks of each Dao in a list as one sequence, using each Dao's createIterator.
 * fetch and getSize act on whichever inner task is current, which after next() is the one that
 * produced the last item.
 */
package com.evernote.client.dao;

import com.evernote.edam.type.Note;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.SyncTask;

import java.sql.SQLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.thrift.TException;

public final class CreateIterator extends CompositeIterator implements FetchTask
{
  @Override
  protected final SyncTask openIterator(Object obj) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    // Elements must be Dao instances; anything else throws ClassCastException.
    return createIteratorOf((Dao) obj);
  }

  @Override
  public final Object fetch(SessionNoteStore sns) throws TException, MediaStateException, ClientException, SQLException
  {
    return createEntity(sns);
  }

  public CreateIterator(List list) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    super(list);
  }

  private Note createEntity(SessionNoteStore sns) throws TException, MediaStateException, ClientException, SQLException 
  {
    // mCurIter is null when every Dao had nothing to create, or after close().
    if (null == mCurIter) {
      throw new IllegalStateException("No entity for create");
    }
    // The fetched entity is cast to Note.
    return (Note) ((FetchTask) mCurIter).fetch(sns);
  }

  @Override
  public final long getSize()
  {
    if (null == mCurIter) {
      throw new IllegalStateException("No entity for create");
    }
    // The inner task must be a FetchTask, which holds because openIterator only opens
    // createIterator results.
    return ((FetchTask) mCurIter).getSize();
  }

  private static FetchTask createIteratorOf(Dao daoAssigned) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    return daoAssigned.createIterator();
  }
}
