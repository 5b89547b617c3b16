/*
 * Chains the items of several inner sync tasks into one sequence: each element of the given list
 * is opened by the subclass's openIterator, and the items come back in list order. At most two
 * inner tasks are open at once: mCurIter, which yields items and to which subclasses delegate, and
 * mNextIter, the next non-empty task, opened ahead of time. Empty inner tasks are closed and
 * skipped when found, and an exception while opening closes what was open before it propagates.
 * Callers should call close() when done so both open tasks are released.
 */
package com.evernote.client.dao;

import android.util.Log;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.sync.engine.SyncTask;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

public abstract class CompositeIterator implements SyncTask
{

  @Override
  public final boolean hasNext()
  {
    // mNextIter is left set only when it had an item, so a pending task counts as more data even
    // when the current one is used up.
    boolean result = (mNextIter != null) || ((mCurIter != null && mCurIter.hasNext()));

    Log.i("SwBaseIter", "hasNext: " + result);
    return result;
  }

  @Override
  public final Object next() throws ClientException, IOException, NoSuchAlgorithmException, ParserConfigurationException, XPathExpressionException
  {
    if (mCurIter == null) {
      Log.i("SwBaseIter", "next: No mCurIter!!!!");
      throw new IllegalStateException("No 'next' exists");
    }
    Object result;
    if (mCurIter.hasNext()) 
    {
      Log.i("SwBaseIter", "next: mCurIter has next, calling");
      result = mCurIter.next();
    }
    else 
    {
      Log.i("SwBaseIter", "next: mCurIter no next, closing");
      mCurIter.close();
      mCurIter = null;
      if (null == mNextIter) {
        throw new IllegalStateException("No 'next' exists");
      }
      Log.i("SwBaseIter", "next: switchin to next iterator: " + mNextIter);
      // Example: list A(2 items), B(empty), C(1 item); the constructor leaves A current and C
      // pending, the third next() closes A, makes C current, advance finds nothing more and clears
      // the pending slot, and C's item is returned.
      mCurIter = mNextIter;
      advance();
      Log.i("SwBaseIter", "next: Advanced mNextIter to " + mNextIter);
      result = mCurIter.next();
    }
    
    return result;
  }

  @Override
  public final void close()
  {
    Log.i("SwBaseIter", "close: ");
    if (mCurIter != null)
    {
      Log.i("SwBaseIter", "close: mCurIter");
      mCurIter.close();
    }
    if (mNextIter != null)
    {
      Log.i("SwBaseIter", "close: mNextIter");
      mNextIter.close();
    }
    mCurIter = mNextIter = null;
    mOuterIter = null;
  }

  protected SyncTask mCurIter;
  private SyncTask mNextIter;
  private Iterator mOuterIter;

  /**
   * Opens the next non-empty iterator as mNextIter, or clears the outer iterator when none is left.
   * 
   * @throws MediaStateException 
   * @throws XPathExpressionException 
   * @throws ParserConfigurationException 
   */
  private void advance() throws MediaStateException, ParserConfigurationException, XPathExpressionException 
  {
    // Cleared first because the caller has just moved this task into mCurIter; otherwise a failure
    // below would close the current task through this field.
    mNextIter = null;
    try 
    {
      if (null != mOuterIter) {
        while (mOuterIter.hasNext()) 
        {
          mNextIter = openIterator(mOuterIter.next());
          if (null != mNextIter && mNextIter.hasNext()) {
            return;
          }
          if (mNextIter != null)
          {
            mNextIter.close();
            mNextIter = null;
          }
        }
      }
    }
    catch (Throwable e)
    {
      if (mNextIter != null)
      {
        mNextIter.close();
        mNextIter = null;
      }
      throw e;
    }
    // Reached only when no non-empty task remains, so the outer iterator is dropped.
    mNextIter = null;
    mOuterIter = null;
  }

  /**
   * @throws MediaStateException 
   * @throws XPathExpressionException 
   * @throws ParserConfigurationException 
   */
  protected abstract SyncTask openIterator(Object obj) throws MediaStateException, ParserConfigurationException, XPathExpressionException;
  
  /**
   * 
   * @param list of objects used to create the iterations
   * @throws MediaStateException 
   * @throws XPathExpressionException 
   * @throws ParserConfigurationException 
   */
  public CompositeIterator(List list) throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    if (null != list && list.size() > 0) {
      mOuterIter = list.iterator();
      while (mOuterIter.hasNext()) {
        
        mCurIter = openIterator(mOuterIter.next());
        
        try
        {
          if (null != mCurIter && mCurIter.hasNext()) 
          {
            // The first non-empty task becomes current and advance prefetches the one after it; if
            // all are empty, every field ends up null and hasNext is false.
            advance();
            return;
          }
        }
        catch (Throwable e)
        {
          if (mCurIter != null)
          {
            mCurIter.close();
            mCurIter = null;
          }
          throw e;
        }
        if (mCurIter != null)
        {
          mCurIter.close();
          mCurIter = null;
        }
      }
    }
    mOuterIter = null;
    mCurIter = null;
    mNextIter = null;
  }

}
