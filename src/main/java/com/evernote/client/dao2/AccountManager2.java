/*
 * Keeps the signed-in accounts in memory and mirrors them in a private SQLite file with one row
 * per account and a separate key/value table for each account's properties. initialize must run
 * first: it builds the singleton, reads every row into the ordered map, and then starts a
 * background thread. Lookups, adds, updates and removal all go through the map under the instance
 * lock, and each write is also applied to the store. Removing an account also closes and deletes
 * its per-account database and deletes its data directory. It also receives user-info callbacks
 * and copies the service's answers into the matching account.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.AccountUserInfoListener;
import com.evernote.client.util.FileUtils;
import com.evernote.edam.type.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in accounts: their login info and properties, kept in the "accounts" database. The
 * first account is the active one.
 */
public class AccountManager2 implements AccountUserInfoListener {

  private static final String TAG = "AccountManager2";
  /**
   * Replaced on every initialize, so callers holding an earlier instance keep a map that is no
   * longer reloaded.
   */
  private static AccountManager2 instance;
  /**
   * Static so obliterate can delete the account database file; set by initialize before any
   * instance exists.
   */
  static Context context;

  /** Account id to account, in id order. */
  final Map<Long, AccountInfo> accounts = new LinkedHashMap<Long, AccountInfo>();
  /**
   * Owns the "accounts" file; getReadableDatabase and getWritableDatabase open it lazily on first
   * use.
   */
  private final SQLiteOpenHelper db;

  private AccountManager2(Context ctx) {
    db = new SQLiteOpenHelper(ctx, "accounts.db", null, 1) {
      @Override
      public void onCreate(SQLiteDatabase d) {
        // Schema version 1; the _id AUTOINCREMENT key becomes the account id, so ids are never
        // reused after a delete.
        d.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT NOT NULL,"
            + " service_host TEXT NOT NULL, service_port INTEGER, auth_token TEXT, user_id INTEGER,"
            + " note_store_url TEXT, expiration INTEGER, web_prefix_url TEXT, web_api_url TEXT, data_dir TEXT,"
            + " db_basename TEXT)");
        d.execSQL("CREATE TABLE account_properties (account_id INTEGER NOT NULL, key TEXT NOT NULL, value TEXT,"
            + " PRIMARY KEY (account_id, key))");
      }

      // Left empty: there is only version 1, so it is never reached until the version passed above
      // is raised.
      @Override
      public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
      }
    };
  }

  /** Opens the accounts store and loads every account; later calls start over from the store. */
  public static synchronized void initialize(Context ctx) {
    // The application context is preferred because the value is held in a static field for the
    // life of the process.
    context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    instance = new AccountManager2(context);
    // Loading before the thread starts means the thread sees every stored account already in the
    // map.
    instance.load();
    // Bootstrap info of the stored accounts is refreshed in the background.
    new Thread(new FlushRunnable(instance)).start();
  }

  public static synchronized AccountManager2 getInstance() {
    // Every accessor below depends on initialize, so a call made before it fails here rather than
    // with a null reference.
    if (instance == null) {
      throw new IllegalStateException("AccountManager2.initialize() was not called");
    }
    return instance;
  }

  public static AccountManager2 get() {
    return getInstance();
  }

  private synchronized void load() {
    // Clearing first makes the map exactly what the store holds, with no entries left from
    // earlier.
    accounts.clear();
    // Ordering by _id is what makes the lowest stored id the active account after a load.
    Cursor c = db.getReadableDatabase().query("accounts", null, null, null, null, null, "_id");
    try {
      while (c.moveToNext()) {
        LoginInfo li = new LoginInfo(false, str(c, "username"), str(c, "auth_token"), str(c, "service_host"),
            str(c, "data_dir"), str(c, "db_basename"), c.getInt(c.getColumnIndexOrThrow("service_port")));
        int userId = c.getColumnIndexOrThrow("user_id");
        // user_id and expiration may be NULL, so isNull is checked first to keep them null instead
        // of turning them into 0.
        li.setUserId(c.isNull(userId) ? null : Integer.valueOf(c.getInt(userId)));
        li.setNoteStoreUrl(str(c, "note_store_url"));
        int exp = c.getColumnIndexOrThrow("expiration");
        li.setExpirationTime(c.isNull(exp) ? null : Long.valueOf(c.getLong(exp)));
        li.setWebPrefixUrl(str(c, "web_prefix_url"));
        li.setWebApiUrl(str(c, "web_api_url"));
        AccountInfo info = new AccountInfo(li, c.getLong(c.getColumnIndexOrThrow("_id")));
        // Marks the account as already having a row, since it came from the store.
        info.setPersisted(true);
        accounts.put(info.getAccountId(), info);
      }
    } finally {
      c.close();
    }
    // Properties are loaded only after the cursor is closed and every account is in the map.
    for (AccountInfo info : accounts.values()) {
      info.load();
    }
  }

  private static String str(Cursor c, String column) {
    return c.getString(c.getColumnIndexOrThrow(column));
  }

  private static ContentValues valuesOf(LoginInfo li) {
    ContentValues v = new ContentValues();
    v.put("username", li.getUsername());
    v.put("service_host", li.getServiceHost());
    v.put("service_port", li.getServicePort());
    v.put("auth_token", li.getAuthToken());
    v.put("user_id", li.getUserId());
    v.put("note_store_url", li.getNoteStoreUrl());
    v.put("expiration", li.getExpirationTime());
    v.put("web_prefix_url", li.getWebPrefixUrl());
    v.put("web_api_url", li.getWebApiUrl());
    v.put("data_dir", li.getDataDir());
    v.put("db_basename", li.getDbBasename());
    return v;
  }

  /** The account of this username on this service host (both ignoring case), or null. */
  public synchronized AccountInfo findAccount(String username, String serviceHost) {
    // A probe login with only username and host set; which fields must match is decided by
    // LoginInfo.equals against each stored login.
    LoginInfo key = new LoginInfo(false, username, null, serviceHost, null, null, 0);
    for (AccountInfo info : accounts.values()) {
      if (key.equals(info.getLoginInfo())) {
        return info;
      }
    }
    return null;
  }

  /** Stores a new account for the login; null when the store refuses it. */
  public synchronized AccountInfo addAccount(LoginInfo loginInfo) {
    // insert returns the new row id, or -1 when the row cannot be written, for example when
    // username or service_host is null and breaks NOT NULL.
    long id = db.getWritableDatabase().insert("accounts", null, valuesOf(loginInfo));
    if (id < 0) {
      Log.w(TAG, "addAccount() failed for " + loginInfo);
      return null;
    }
    AccountInfo info = new AccountInfo(loginInfo, id);
    info.setPersisted(true);
    // Adding at the end of the linked map leaves the current active account unchanged.
    accounts.put(id, info);
    return info;
  }

  public AccountInfo getAccountInfo(String username, String serviceHost) {
    return findAccount(username, serviceHost);
  }

  public AccountInfo getAccount(String username, String serviceHost) {
    return findAccount(username, serviceHost);
  }

  public synchronized List<AccountInfo> getAccounts() {
    return new ArrayList<AccountInfo>(accounts.values());
  }

  /** The active account (the first stored), or null when none is signed in. */
  public synchronized AccountInfo getActiveAccount() {
    // The first entry in insertion order is the active one. For example, with ids 3 and 5 stored,
    // 3 is active, and removing 3 makes 5 active.
    Iterator<AccountInfo> it = accounts.values().iterator();
    return it.hasNext() ? it.next() : null;
  }

  public AccountInfo getAccountInfo() {
    return getActiveAccount();
  }

  public AccountInfo getAccount() {
    return getActiveAccount();
  }

  public AccountInfo getCurrentAccount() {
    return getActiveAccount();
  }

  public AccountInfo getDefaultAccount() {
    return getActiveAccount();
  }

  public AccountInfo getDefaultAccountInfo() {
    return getActiveAccount();
  }

  public AccountInfo getActiveSession() {
    return getActiveAccount();
  }

  /** Copies what the service says about the user into the account and saves it. */
  public synchronized void updateAccountInfo(LoginInfo loginInfo, User user, String noteStoreUrl, String webPrefixUrl) {
    // Matches on username and host only; a login for an unknown account is logged and ignored.
    AccountInfo info = findAccount(loginInfo.getUsername(), loginInfo.getServiceHost());
    if (info == null) {
      Log.w(TAG, "updateAccountInfo() no account for " + loginInfo);
      return;
    }
    info.setNoteStoreUrl(noteStoreUrl);
    info.setWebPrefixUrl(webPrefixUrl);
    // The URLs are always replaced, but email and upload limits change only when the user, and for
    // the limits also its accounting, is present.
    if (user != null) {
      info.setUserEmailAddress(user.getEmail());
      if (user.getAccounting() != null) {
        info.setUploadLimitBytes(user.getAccounting().getUploadLimit());
        info.setUploadLimitEndMs(user.getAccounting().getUploadLimitEnd());
      }
    }
    // The changes reach the store only through persist; until then only the in-memory account
    // reflects them.
    info.persist();
  }

  @Override
  public void onUserInfoUpdated(LoginInfo loginInfo, User userInfo, String noteStoreUrl, String webPrefixUrl) {
    updateAccountInfo(loginInfo, userInfo, noteStoreUrl, webPrefixUrl);
  }

  /** Writes the login's row; returns the number of rows written (1 when the account is stored). */
  public synchronized int updateLoginInfo(LoginInfo loginInfo) {
    AccountInfo info = findAccount(loginInfo.getUsername(), loginInfo.getServiceHost());
    if (info == null) {
      return 0;
    }
    // Rewrites every column from the given login, including nulls, so fields missing from it are
    // cleared in the row.
    return db.getWritableDatabase().update("accounts", valuesOf(loginInfo), "_id = ?",
        new String[] {Long.toString(info.getAccountId())});
  }

  /** Replaces the account's stored properties with its current ones. */
  public synchronized boolean saveAccountInfo(AccountInfo info) {
    SQLiteDatabase d = db.getWritableDatabase();
    String[] id = {Long.toString(info.getAccountId())};
    // Delete and inserts share one transaction, so a reader never sees the account with only part
    // of its properties.
    d.beginTransaction();
    try {
      d.delete("account_properties", "account_id = ?", id);
      for (Object o : info.toPropertyList()) {
        Pair pair = (Pair) o;
        ContentValues v = new ContentValues();
        v.put("account_id", info.getAccountId());
        v.put("key", (String) pair.first);
        v.put("value", (String) pair.second);
        // Returning here skips setTransactionSuccessful, so endTransaction rolls back the delete
        // too and the old properties remain.
        if (d.insert("account_properties", null, v) < 0) {
          return false;
        }
      }
      d.setTransactionSuccessful();
      return true;
    } finally {
      // Always runs, committing only when setTransactionSuccessful was reached.
      d.endTransaction();
    }
  }

  /** The account's stored properties as (key, value) pairs. */
  public synchronized List<Pair<String, String>> loadProperties(long accountId) {
    List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
    Cursor c = db.getReadableDatabase().query("account_properties", new String[] {"key", "value"},
        "account_id = ?", new String[] {Long.toString(accountId)}, null, null, null);
    try {
      while (c.moveToNext()) {
        // Columns 0 and 1 follow the projection order, key then value.
        list.add(new Pair<String, String>(c.getString(0), c.getString(1)));
      }
    } finally {
      c.close();
    }
    return list;
  }

  /** Removes the account of this username on this host, with its properties, its database (meals and sync state) and files. */
  public synchronized void obliterate(String username, String serviceHost) throws FileNotFoundException {
    AccountInfo info = findAccount(username, serviceHost);
    if (info == null) {
      return;
    }
    String[] id = {Long.toString(info.getAccountId())};
    SQLiteDatabase d = db.getWritableDatabase();
    // Properties are deleted before the account row, and both happen before any files are touched.
    d.delete("account_properties", "account_id = ?", id);
    d.delete("accounts", "_id = ?", id);
    accounts.remove(info.getAccountId());
    // The account's database helper is closed before its file is deleted, so no open connection is
    // left on a removed file.
    StorageInfo.forAccount(info.getLoginInfo()).close();
    context.deleteDatabase(info.getLoginInfo().getDbBasename() + ".db");
    // Deletes the data directory recursively; exceptions thrown here leave the account already
    // gone from the store and the map.
    FileUtils.delete(new File(info.getLoginInfo().getDataDir()), true);
  }
}
