/*
 * Creates the DAO for a client store: a SwitchingNoteDao built from one prefix, a map from the
 * meal prefix to a MealDao, one NoteDao passed in two argument positions, and a
 * MealUpgradeListener given this factory. Each createDao call makes a new set of these objects.
 */
package com.evernote.food;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.evernote.client.dao.Dao;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.ServiceFactory;
import com.evernote.client.dao2.SwitchingNoteDao;
import com.evernote.food.dao.MealDao;

final class NoteStoreSource implements ServiceFactory {
  final EvernoteClientInitializer initializer;

  NoteStoreSource(EvernoteClientInitializer initializer) {
    this.initializer = initializer;
  }

  public final Dao createDao(AndroidClientDao dao) {
    List prefixes = new ArrayList();
    prefixes.add("evernote.food.");
    Map daosByPrefix = new HashMap();
    daosByPrefix.put("evernote.food.meal", new MealDao(dao));
    MealUpgradeListener upgradeListener = new MealUpgradeListener(this);
    NoteDao noteDao = new NoteDao(dao);
    
    return new SwitchingNoteDao(dao, noteDao, noteDao, upgradeListener, prefixes, (Map<String, Dao>) daosByPrefix);
  }
}
