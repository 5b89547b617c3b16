package com.evernote.client.dao;

import android.util.Log;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.sync.engine.CountTask;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONException;

/**
 * Routes each note to the DAO that owns its content class, or to defaultDao. Its iterators span
 * every distinct DAO in daos.
 */
public abstract class SwitchingDao extends Dao
{
  private List prefixes = null;
  private Dao defaultDao = null;
  private Map daosByClass = null;
  private List daos = null;
  private List syncSources = null;

  /**
   * @throws ClientException 
   * @throws SQLException 
   * @throws JSONException 
   * @throws MediaStateException 
   * @see com.evernote.client.dao.Dao#syncUpdate(java.lang.Object, java.lang.String)
   */
  @Override
  public final void syncUpdate(Object node, String updateSequenceNum) throws MediaStateException, ClientException, SQLException, JSONException
  {
    // Every node is cast to Note; a node of any other type throws ClassCastException.
    updateNote((Note) node, updateSequenceNum);
  }
  
  /* (non-Javadoc)
   * @see com.evernote.client.dao.Dao#getUsn(java.lang.Object)
   */
  @Override
  public final int getUsn(Object node)
  {
    return usnOf((Note) node);
  }
  
  /* (non-Javadoc)
   * @see com.evernote.client.dao.Dao#getGuid(java.lang.Object)
   */
  @Override
  public final String getGuid(Object node)
  {
    return guidOf((Note) node);
  }

  /**
   * @throws SQLException 
   * @see com.evernote.client.dao.Dao#isExpunged(java.lang.Object)
   */
  @Override
  public final boolean isExpunged(Object node) throws SQLException
  {
    return checkExpunged((Note) node);
  }

  /**
   * @throws JSONException 
   * @throws SQLException 
   * @throws MediaStateException 
   * @see com.evernote.client.dao.Dao#syncCreate2(java.lang.Object)
   */
  @Override
  public final void syncCreate2(Object node) throws MediaStateException, SQLException, JSONException
  {
    createNote((Note) node);
  }
  
  /**
   * @throws JSONException 
   * @throws SQLException 
   * @throws MediaStateException 
   * @throws ClientException 
   * @see com.evernote.client.dao.Dao#syncConflict(java.lang.Object)
   */
  @Override
  public final void syncConflict(Object node) throws MediaStateException, ClientException, SQLException, JSONException
  {
    conflictNote((Note) node);
  }
  
  @Override
  public final String getTypeName() 
  {
    // Reports "Note" whatever DAOs it wraps.
    return "Note";
  }
  
  /* (non-Javadoc)
   * @see com.evernote.client.dao.Dao#expungeIterator()
   */
  @Override
  public final CountTask expungeIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    // Each call opens fresh per-DAO iterators and walks daos in list order.
    return new ExpungeIterator(daos);
  }

  /* (non-Javadoc)
   * @see com.evernote.client.dao.Dao#updateIterator()
   */
  @Override
  public final MeasureTask updateIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    return new UpdateIterator(daos);
  }

  /* (non-Javadoc)
   * @see com.evernote.client.dao.Dao#createIterator()
   */
  @Override
  public final FetchTask createIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    return new CreateIterator(daos);
  }

  protected final DownloadIterator downloadIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException
  {
    // Only DAOs that implement SyncSource take part in downloads.
    return new DownloadIterator(syncSources);
  }

  private static void logResolution(Dao dao, Note note, String caller)
  {
    // The check avoids the String.format cost when debug logging is off.
    if (Log.isLoggable("SwitchingNoteDao", Log.DEBUG))
    {
      Log.d("SwitchingNoteDao", String.format("Resolved (%s) to (%s) for %s",
          (null == note.getAttributes() ? "null" : note.getAttributes().getContentClass()), (null == dao ? "null" : dao.getClass().getName()), caller));
    }
  }
  /**
   * 
   * @param defaultDao is the DAO to which notes without content class info are directed.
   * If null, {@link #validate(String)} will be called for such notes when they are updated.
   * @param listener specifies a class to which the {@link DaoListener#onUnresolvedPrefix(String)} will
   * be relayed.
   * @param supportedPrefixList is a list of prefixes that will be fed to {@link #supportedContentClass(String)}
   * to determine whether a DAO owns a content class.
   * @param daosByClass is a map of content classes (keys) to DAOs (values) owning them.  Content classes must be 
   * supported by the prefixes specified in the prefix list.
   * 
   */
  public SwitchingDao(Dao defaultDao, DaoListener listener, List supportedPrefixList, Map daosByClass)
  {
    this.defaultDao = defaultDao;
    this.listener = listener;
    this.prefixes = supportedPrefixList;
    this.daosByClass = daosByClass;
    this.unresolvedPrefixes = new HashSet();
    // Fields are assigned before validation; if a check throws, the object is never returned.
    if (null == supportedPrefixList) {
      throw new IllegalArgumentException("supportedPrefixList cannot be null");
    }
    // With no prefixes only defaultDao can be used, so a non-empty map is rejected because none of
    // its keys could match a prefix.
    if (supportedPrefixList.size() == 0) 
    {
      if (null == defaultDao) {
        throw new IllegalArgumentException("No DAOs configured for use");
      }
      if (null != daosByClass && daosByClass.size() > 0) {
        throw new IllegalArgumentException("DAOs but no supported prefixes");
      }
    }
    else // with prefixes, we require a minimal amount of non-nullity
    {
      // With prefixes, every map key must be non-empty, its value non-null, and it must start with
      // a listed prefix. For example, prefixes ["x."] accept key "x.y" but reject "y.x".
      if (null == daosByClass || daosByClass.size() == 0) {
        throw new IllegalArgumentException("Prefixes but no DAOs");
      }
      
      for (Iterator iter = supportedPrefixList.iterator(); iter.hasNext(); )
      {
        String prefix = (String) iter.next();
        if (null == prefix || prefix.length() == 0) 
        {
          throw new IllegalArgumentException("null/0-length prefix");
        }
      }
            
      for (Iterator iter = daosByClass.entrySet().iterator(); iter.hasNext(); ) {
        Map.Entry entry = (Map.Entry) iter.next();
        
        String contentClass = (String) entry.getKey();
        if (null == contentClass || contentClass.length() == 0) {
          throw new IllegalArgumentException("null/0-length content class");
        }
        if (null == entry.getValue()) {
          throw new IllegalArgumentException("null DAO");
        }
       
        // supportedContentClass reads this.prefixes, so that field must be assigned before this
        // loop.
        if (!supportedContentClass(contentClass)) {
          throw new IllegalArgumentException(String.format("Content class(%s) has no supported prefix", contentClass));
        }
      }
    }
    // One DAO may own several content classes. The identity check keeps a single entry per
    // instance, so the iterators visit it only once, in map iteration order.
    daos = new ArrayList();
    syncSources = new ArrayList();
    if (null != this.daosByClass) {
      for (Iterator iter = daosByClass.entrySet().iterator(); iter.hasNext(); ) {
        Map.Entry entry = (Map.Entry) iter.next();
        Dao d = (Dao) entry.getValue();
        
        boolean found = false;
        for (Iterator iter2 = daos.iterator(); iter2.hasNext(); ) {
          Dao d2 = (Dao) iter2.next();
          if (d2 == d) {
            found = true;
            break;
          }
        }
        if (!found)
        {
          daos.add(d);
          SyncSource source = d.asSyncSource();
          if (null != source) {
            syncSources.add(source);
          }
        } 
      }
    }
    // defaultDao is appended after the map's DAOs, so it is visited last.
    if (null != this.defaultDao)
    {
      this.daos.add(this.defaultDao);
      SyncSource source = this.defaultDao.asSyncSource();
      if (null != source) {
        this.syncSources.add(source);
      }
    }
  }
  
  /**
   * Content classes already reported to the listener; each is reported at most once per instance.
   */
  private Set unresolvedPrefixes = null;

  private boolean supportedContentClass(String contentClass)
  {
    // A plain startsWith match against each prefix; false when prefixes is null.
    if (null != prefixes) 
    {
      for (Iterator iter = prefixes.iterator(); iter.hasNext(); ) 
      {
        String prefix = (String) iter.next();
        if (contentClass.startsWith(prefix)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the DAO owning a particular content class.
   * 
   * @param contentClass is the content class
   * @return the DAO owning a particular content class, or null if none owns it 
   * (and notes belonging to the content class should not be synced).
   */
  public final Dao daoForContentClass(String contentClass)
  {
    Dao result;
    // A null content class goes to defaultDao, which may itself be null.
    if (null == contentClass) {
      result = defaultDao;
    }
    else 
    {
      result = (null == daosByClass) ? null : (Dao) daosByClass.get(contentClass);
      if (null == result) 
      {
        // An unmapped class with a supported prefix is reported to the listener once. An unmapped
        // class without one returns null silently, and in both cases the note is not routed.
        if (supportedContentClass(contentClass)) 
        {
          if (null != listener && !unresolvedPrefixes.contains(contentClass)) 
          {
            unresolvedPrefixes.add(contentClass);
            listener.onUnresolvedPrefix(contentClass);
          }
        }
      }
    }
    
    return result;
  }

  private DaoListener listener;

  private static int usnOf(Note node)
  {
    return node.getUpdateSequenceNum();
  }

  private static String guidOf(Note node)
  {
    return node.getGuid(); 
  }
  
  /**
   * @return true if the note has no content class and no default DAO exists, in which case
   * it was handed to {@link #validate(String)} instead of being updated.
   * @throws ClientException 
   */
  private boolean skipLocalOnly(Note note, String usn) throws ClientException
  {
    boolean result = false;
    
    // Only applies when there is no default DAO.
    if (null == defaultDao) // community defined by content class
    {
      NoteAttributes attrs = note.getAttributes();
      String contentClass = attrs == null ? null : attrs.getContentClass();
      
      if (null == contentClass)
      {
        // With no usn the update is not skipped here and falls through to daoFor.
        if (null != usn)
        {
          // validate gets q() of the note, and the update is then skipped.
          validate(note.getGuid());
          result = true;
        }
      }
    }
    
    return result;
  }

  /**
   * @throws JSONException
   * @throws SQLException
   * @throws MediaStateException
   * @throws ClientException
   */
  private void updateNote(Note node, String updateSequenceNum) throws MediaStateException, ClientException, SQLException, JSONException
  {
    // skipLocalOnly runs first; after it, a null DAO means the update is dropped without error.
    if (!skipLocalOnly(node, updateSequenceNum ))
    {
      Dao dao = daoFor(node);
      logResolution(dao, node, "syncUpdate");
      if (dao != null)
      {
        dao.syncUpdate(node, updateSequenceNum);
      }
    }
  }
  
  /**
   * @throws JSONException 
   * @throws SQLException 
   * @throws MediaStateException 
   * @throws ClientException 
   */
  private void conflictNote(Note node) throws MediaStateException, ClientException, SQLException, JSONException
  {
    Dao dao = daoFor(node);
    logResolution(dao, node, "syncConflict");
    if (dao != null)
    {
      dao.syncConflict(node);
    }
  }

  /**
   * @throws SQLException 
   */
  private boolean checkExpunged(Note node) throws SQLException
  {
    boolean result;
    
    Dao daoAssigned = daoFor(node);
    // A note that no DAO owns counts as expunged.
    if (null == daoAssigned) {
      result = true;
    }
    else {
      result = daoAssigned.isExpunged(node);
    }
    return result;
  }
  
  /**
   * @throws JSONException 
   * @throws SQLException 
   * @throws MediaStateException 
   */
  private void createNote(Note node) throws MediaStateException, SQLException, JSONException
  {
    Dao resolved = daoFor(node);
    
    logResolution(resolved, node, "syncCreate");
    
    if (null != resolved) 
    {
      resolved.syncCreate2(node);
    }
  }

  private Dao daoFor(Note node)
  {
    Dao resolved;
    // A null node, or one whose W() is false, goes straight to defaultDao without its attributes
    // being read.
    boolean deleted = (null == node) || !node.isSetAttributes();
    if (!deleted)
    {
      NoteAttributes attrs = node.getAttributes();
      // A() is used for routing only when the attributes exist and C() is true; otherwise
      // defaultDao is used even if A() is set.
      resolved = (attrs != null && attrs.isSetContentClass()) ? daoForContentClass(attrs.getContentClass()) : defaultDao;
    }
    else
    {
      resolved = defaultDao;
    }
    return resolved;
  }

}
