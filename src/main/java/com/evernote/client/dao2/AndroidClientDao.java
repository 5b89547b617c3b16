/*
 * Gives one account's set of SQLite-backed DAOs and controls the single transaction that a sync
 * runs in. The constructor builds every DAO from the DaoConfig and turns sync on for each one the
 * config flags allow. A sync must call startSync, then finishSync, then stop. startSync opens the
 * writable database and begins a transaction, which is kept in syncDatabase. finishSync marks that
 * transaction successful, and stop ends it. Sync state (the USN and the last sync time) is stored
 * as key/value prefs through StorageInfo. These prefs are read from the open sync transaction when
 * there is one, and otherwise from a fresh writable handle.
 */
package com.evernote.client.dao2;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.client.dao.ClientException;
import com.evernote.client.dao.Dao;
import com.evernote.client.dao.DaoSet;
import com.evernote.client.session.LoginInfo;

/**
 * SQLite-backed set of DAOs for one account.
 */
public class AndroidClientDao extends DaoSet {

  protected StorageInfo dbHelper;
  /**
   * Non-null only between startSync and stop; getSyncDatabase and stop throw while it is null.
   */
  protected SQLiteDatabase syncDatabase;

  public final String usernameKey = "Username";
  public final String syncUsnKey = "SyncUsn";
  public final String lastSyncTimeKey = "LastSyncTime";

  protected DaoConfig options;

  protected NoteDao androidNoteDao;
  protected TagDao userDao;
  protected NotebookDao notebookDao;
  protected NoteTagDao resourceDao;
  protected ResourceDao linkedNotebookDao;
  protected AppDataDao noteAppDataDao;
  protected AppDataDao resourceAppDataDao;
  protected LinkedNotebookSyncAdapter settingsDao;
  protected SavedSearchDao tagDao;
  protected Dao noteDao;

  /**
   * Each call gets a new writable handle and begins a transaction on it. Call finishSync before
   * stop, or endTransaction rolls the work back.
   */
  @Override
  public final void startSync() throws MediaStateException {
    verifyDatabaseAccess();
    syncDatabase = getWritableDatabase();
    Log.i("AndroidClientDao", "Beginning sync transaction on " + syncDatabase);
    syncDatabase.beginTransaction();
  }

  /**
   * Ends the transaction begun by startSync. It commits only if finishSync ran first, and it
   * clears the field so a later stop without a new startSync throws.
   */
  @Override
  public final void stop() {
    Log.i("AndroidClientDao", "Ending sync transaction on " + syncDatabase);
    if (syncDatabase == null) {
      throw new IllegalStateException("Sync DB is null: forgot to begin transaction?");
    }
    syncDatabase.endTransaction();
    syncDatabase = null;
  }

  /**
   * Needs syncDatabase to be set by startSync. It only flags the transaction; the commit happens
   * in stop.
   */
  @Override
  public final void finishSync() throws MediaStateException {
    verifyDatabaseAccess();
    Log.i("AndroidClientDao", "Setting successful, sync transaction on " + syncDatabase);
    syncDatabase.setTransactionSuccessful();
  }

  @Override
  public Dao getNoteDao() {
    return noteDao;
  }

  @Override
  public final NotebookDao getNotebookDao() {
    return this.getNotebookDao2();
  }

  @Override
  public final Dao getLinkedNotebookDao() {
    return this.getTagDao2();
  }

  @Override
  public ResourceDao getResourceDao() {
    return this.getLinkedNotebookDao2();
  }

  public AndroidClientDao(final LoginInfo loginInfo, DaoConfig options) {
    super(loginInfo);
    dbHelper = StorageInfo.forAccount(loginInfo);
    syncDatabase = null;
    this.options = options;

    // With a hook, the note DAO it creates must be a SwitchingNoteDao, because the Android NoteDao
    // is taken from it. Any other type makes the constructor throw.
    ServiceFactory hook = options.getHook();
    if (hook == null) {
      androidNoteDao = new NoteDao(this);
      noteDao = androidNoteDao;
    } else {
      noteDao = hook.createDao(this);
      if (noteDao instanceof SwitchingNoteDao) {
        androidNoteDao = ((SwitchingNoteDao) noteDao).getAndroidNoteDao();
      } else {
        throw new IllegalArgumentException("Unable to determine Android note dao");
      }
    }
    userDao = new TagDao(this);
    if (options.getUserSync()) {
      userDao.enableSync();
    }
    tagDao = new SavedSearchDao(this);
    notebookDao = new NotebookDao(this);
    if (options.getNotebookSync()) {
      notebookDao.enableSync();
    }
    linkedNotebookDao = new ResourceDao(this);
    if (options.getResourceSync()) {
      linkedNotebookDao.enableSync();
    }
    settingsDao = new LinkedNotebookSyncAdapter(this);
    resourceDao = new NoteTagDao(this);
    // resourceDao is invalidated only when both app-data sync and user sync are on; with either
    // flag off it is left as constructed.
    if (options.getAppDataSync() && options.getUserSync()) {
      resourceDao.invalidate();
    }
    noteAppDataDao = new AppDataDao(this, "note_appdata");
    if (options.getAppDataSync()) {
      noteAppDataDao.enableSync();
    }
    resourceAppDataDao = new AppDataDao(this, "resource_appdata");
    if (options.getResourceSync()) {
      resourceAppDataDao.enableSync();
    }
  }

  /**
   * Set to true and never changed in this class, so the warning below always runs when its
   * condition holds.
   */
  private static volatile boolean debugNestedTransactions = true;

  /**
   * Logs a stack trace when the database is null or already locked by the current thread, which
   * hints at a nested transaction.
   */
  private static void warnNestedTransaction(SQLiteDatabase db) {
    // A locked database here means the current thread already holds a transaction on some handle,
    // so the caller may be nesting transactions.
    if (debugNestedTransactions && (db == null || db.isDbLockedByCurrentThread())) {
      try {
        // Throwing and catching at once captures the caller's stack trace for the log without
        // ending the call.
        throw new Exception();
      } catch (Exception ex) {
        Log.e("AndroidClientDao", "###===###===###===###===###===###===###===###===###===###\n"
                + "Possible nested transactions w/potentially different db instances:\n"
                + Log.getStackTraceString(ex));
      }
    }
  }

  /**
   * Every writable handle passes the storage access check and the nested-transaction warning
   * before it is returned.
   */
  public final SQLiteDatabase getWritableDatabase() throws MediaStateException {
    verifyDatabaseAccess();
    SQLiteDatabase dbRet = dbHelper.getWritableDatabase();
    warnNestedTransaction(dbRet);
    return dbRet;
  }

  protected final SQLiteDatabase getReadableDatabase() throws MediaStateException {
    verifyDatabaseAccess();
    return dbHelper.getReadableDatabase();
  }

  /**
   * Logs the stack before throwing so a caller outside a sync transaction can be found from the
   * log.
   */
  public final SQLiteDatabase getSyncDatabase() {
    if (syncDatabase == null) {
      IllegalStateException e = new IllegalStateException("NULL sync DB, not in transaction");
      Log.w("AndroidClientDao", Log.getStackTraceString(e));
      throw e;
    }
    return syncDatabase;
  }

  @Override
  public final long getLastSyncTime() throws MediaStateException {
    // Uses the open sync transaction if there is one, so reads see values written in it. A missing
    // pref yields 0, and a non-numeric one throws NumberFormatException.
    String longAsString = getPref(syncDatabase == null || !syncDatabase.isOpen() ? getWritableDatabase() : syncDatabase, lastSyncTimeKey);
    return longAsString == null ? (long) 0 : Long.parseLong(longAsString);
  }


  @Override
  public final int getSyncState() throws MediaStateException {
    String sversion = getPref(syncDatabase == null || !syncDatabase.isOpen() ? getWritableDatabase() : syncDatabase, syncUsnKey);
    return sversion == null ? 0 : Integer.parseInt(sversion);
  }

  private void saveSyncUsn(SQLiteDatabase dbRet, int syncUsn) {
    setPref(dbRet, syncUsnKey, Integer.toString(syncUsn));
  }

  private void saveLastSyncTime(SQLiteDatabase dbRet, long lastSyncTime) {
    setPref(dbRet, lastSyncTimeKey, Long.toString(lastSyncTime));
  }

  @Override
  public final void scheduleRetry(int syncUsn, long lastSyncTime) throws MediaStateException {
    // During a sync this transaction nests inside the sync transaction. Its writes then commit
    // only when the sync transaction commits.
    SQLiteDatabase dbRet = syncDatabase != null && syncDatabase.isOpen() ? syncDatabase : getWritableDatabase();
    // Writing both prefs in one transaction keeps the USN and the time consistent: either both are
    // saved or neither is.
    dbRet.beginTransaction();
    try {
      saveSyncUsn(dbRet, syncUsn);
      saveLastSyncTime(dbRet, lastSyncTime);
      dbRet.setTransactionSuccessful();
    } finally {
      dbRet.endTransaction();
    }
  }

  @Override
  public final void onClose() {
    // Any exception is logged and swallowed, including an access failure from getWritableDatabase,
    // so closing never throws.
    try {
      postMetadataDownloadHook(getWritableDatabase());
    } catch (Exception ex) {
      Log.w("AndroidClientDao", "Failed postMetadataDownloadHook()");
    }
  }

  public void postMetadataDownloadHook(SQLiteDatabase db) throws MediaStateException, ClientException {
    if (notebookDao != null) {
      try {
        // Notes are moved out of zombie notebooks before those notebooks are deleted. Failures in
        // either step are logged and not rethrown.
        if (androidNoteDao != null) {
          androidNoteDao.moveNotesFromZombieNotebooks(db);
        }
        NotebookDao.deleteZombies(db);
      } catch (Exception ex) {
        Log.w("AndroidClientDao", "Failed killing zombie notebooks: " + ex.toString());
      }
    }
  }

  final DaoConfig getOptions() {
    return this.options;
  }

  public final TagDao getUserDao() {
    return userDao;
  }

  public ResourceDao getLinkedNotebookDao2() {
    return linkedNotebookDao;
  }

  public final NotebookDao getNotebookDao2() {
    return notebookDao;
  }

  @Override
  public Dao getTagDao() {
    return userDao;
  }

  public NoteDao getAndroidNoteDao() {
    return androidNoteDao;
  }

  public final ResourceDao getResourceDao2() {
    return linkedNotebookDao;
  }

  public final NoteTagDao getNoteTagDao() {
    return resourceDao;
  }

  public final SQLiteDatabase getDatabase() throws MediaStateException {
    return getWritableDatabase();
  }

  public final AppDataDao getNoteAppDataDao() {
    return noteAppDataDao;
  }

  private SavedSearchDao getTagDao2() {
    return tagDao;
  }

  /**
   * Every database getter and sync step starts with this check, so it fails with
   * MediaStateException when storage is not accessible.
   */
  private void verifyDatabaseAccess() throws MediaStateException {
    StorageInfo.checkAccess();
  }

  /**
   * Reads through the helper instance, while setPref writes through a static StorageInfo method.
   * Both act on the database handle passed in.
   */
  protected final String getPref(SQLiteDatabase db, String key) {
    return dbHelper.getValue(db, key);
  }

  protected final void setPref(SQLiteDatabase db, String key, String value) {
    StorageInfo.putValue(db, key, value);
  }
}
