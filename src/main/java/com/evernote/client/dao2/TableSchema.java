/*
 * The contract each table of an account database meets. StorageInfo calls onCreate or onUpgrade
 * only on schemas whose isEnabled is true, and wraps any exception from onUpgrade in
 * IllegalStateException.
 */
package com.evernote.client.dao2;

import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.dao.ClientException;

/**
 * One table of the account database; SchemaHelper hands each enabled schema the create and
 * upgrade calls.
 */
public interface TableSchema {
  void onCreate(SQLiteDatabase db);

  void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws ClientException;

  boolean isEnabled();
}
