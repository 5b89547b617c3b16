/*
 * Callback interface with a single method taking the content class string.
 */
package com.evernote.client.dao;

/**
 * Told by SwitchingDao, once per content class, of a note whose class has a supported prefix but
 * no DAO.
 */
public interface DaoListener
{
  void onUnresolvedPrefix(String contentClass);
}
