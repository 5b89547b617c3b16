/*
 * A hook that builds the note DAO on top of an account database.
 */
package com.evernote.client.dao2;

import com.evernote.client.dao.Dao;

/**
 * DaoConfig hook: makes the note DAO of an account database.
 */
public interface ServiceFactory {
  Dao createDao(AndroidClientDao dao);
}
