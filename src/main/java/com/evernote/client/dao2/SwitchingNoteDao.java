/*
 * Routes note operations to the dao registered for each note's content class: getContentClass
 * reads the content_class column of the notes row in the sync database, and the inherited
 * daoForContentClass picks the dao for it. validate and restoreFrom go through this lookup, while
 * matchItem always uses the NoteDao given to the constructor. newSyncIterator returns the
 * inherited download iterator.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import com.evernote.edam.type.Note;
import com.evernote.client.dao.ClientException;
import com.evernote.client.dao.Dao;
import com.evernote.client.dao.DaoListener;
import com.evernote.client.dao.SwitchingDao;
import com.evernote.client.dao.SyncSource;
import com.evernote.client.sync.engine.ClientEntitySyncData;
import com.evernote.client.sync.engine.SyncStep;

/**
 * SwitchingNoteDao delegates to the dao registered for a note's content class.
 */

public final class SwitchingNoteDao extends SwitchingDao implements SyncSource {

  private static final String[] CONTENT_CLASS_PROJECTION = { "content_class" };

  private AndroidClientDao dbHelper;
  private NoteDao androidNoteDao;

  public SwitchingNoteDao(AndroidClientDao clientDao, NoteDao androidNoteDao, Dao suggestedDefault,
    DaoListener daoListener, List daos, Map daoHash) {
    super(suggestedDefault, daoListener, daos, daoHash);
    // Only the NoteDao is checked; a null clientDao fails later, when getContentClass asks it for
    // the sync database.
    if (androidNoteDao == null) {
      throw new IllegalArgumentException("Require androidNoteDao");
    }

    this.dbHelper = clientDao;
    this.androidNoteDao = androidNoteDao;
  }

  public final NoteDao getAndroidNoteDao() {
    return androidNoteDao;
  }

  @Override
  public final boolean matchItem(String guid, ClientEntitySyncData into) {
    try {
      if (androidNoteDao == null) {
        throw new IllegalStateException("No android-note-dao in switching dao");
      }
      // A ClientException during matching is reported as no match rather than passed on.
      return androidNoteDao.matchItem(guid, into);
    } catch (ClientException ex) {
      return false;
    }
  }

  @Override
  public final boolean validate(String guid) {
    try {
      // An unknown guid throws ClientException and a class with no registered dao gives null; both
      // cases return false.
      String contentClass = getContentClass(guid);
      Dao dao = daoForContentClass(contentClass);
      return (dao == null) ? false : dao.validate(guid);
    } catch (ClientException ex) {
      return false;
    }
  }

  @Override
  public final int idOf(Object item) {
    // Returns the note's content length, or 0 for a null note.
    return usnOf((Note) item);
  }

  @Override
  public final byte[] serialize(Object item) {
    // Returns the note's content hash bytes, or null for a null note.
    return guidOf((Note) item);
  }

  private static int usnOf(Note t) {
    return t == null ? 0 : t.getContentLength();
  }

  private static byte[] guidOf(Note t) {
    return (t == null) ? null : t.getContentHash();
  }

  @Override
  public final void restoreFrom(String guid) throws MediaStateException, ClientException {
    String contentClass = getContentClass(guid);
    Dao dao = daoForContentClass(contentClass);
    // When no dao is registered for the class, or it is not a SyncSource, the restore does nothing
    // and no error is raised.
    if (dao != null && dao instanceof SyncSource) {
      ((SyncSource) dao).restoreFrom(guid);
    }
  }

  @Override
  public final SyncStep newSyncIterator() throws MediaStateException, ParserConfigurationException,
    XPathExpressionException {
    return downloadIterator();
  }

  private String getContentClass(String guid) throws ClientException {
    Cursor cursor = null;
    SQLiteDatabase db = dbHelper.getSyncDatabase();

    try {
      cursor = db.query("notes", CONTENT_CLASS_PROJECTION, "guid=?", new String[] { guid }, null, null, null);
      int contentClassColumn = cursor.getColumnIndexOrThrow("content_class");
      if ((cursor != null) && cursor.moveToFirst()) {
        // A null column yields a null content class, which is then passed to daoForContentClass as
        // is.
        return cursor.isNull(contentClassColumn) ? null : cursor.getString(contentClassColumn);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // Reached when no notes row has this guid.
    throw new ClientException("Note.guid ", guid);
  }

}
