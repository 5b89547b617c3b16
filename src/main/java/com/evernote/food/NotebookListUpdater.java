/*
 * Loads the account's notebooks, fills the activity's parallel name and GUID arrays, and picks the
 * food notebook GUID, falling back to the default notebook when none is stored. It then posts
 * NotebookUpdateDone to the activity's handler, which calls setupNotebookPreference. If anything
 * throws, the exception is logged and nothing is posted.
 */
package com.evernote.food;

import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.NotebookRow;
import com.evernote.food.dao.MealDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the notebook list for the food notebook preference and posts the update to the UI thread.
 */
final class NotebookListUpdater implements Runnable
{
  final FoodPreferenceActivity activity;

  NotebookListUpdater(final FoodPreferenceActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    long start = System.currentTimeMillis();
    try {
      // The account's DAO provider is cast to MealDatabase, because both the notebook DAO and the
      // stored food notebook GUID come from it.
      final MealDatabase mealDb = (MealDatabase) AndroidClientDaoProvider.forAccount(activity.accountInfo.getLoginInfo());
      List<NotebookRow> notebooks = mealDb.getNotebookDao2().listAll();
      // A null list becomes an empty one, so both arrays end up with length zero and the loop is
      // skipped.
      if (notebooks == null) {
        FoodPreferenceActivity.logger.warn("failed to find any notebooks");
        notebooks = new ArrayList<NotebookRow>();
      }

      // Names and GUIDs share index i, so position k in one array belongs to position k in the
      // other.
      activity.notebookNames = new String[notebooks.size()];
      activity.notebookValues = new String[notebooks.size()];

      NotebookRow defaultNotebook = null;
      int i = 0;
      for (NotebookRow notebook : notebooks) {
        activity.notebookNames[i] = notebook.getName();
        activity.notebookValues[i] = notebook.getGuid();
        i++;
        // If several rows report being the default notebook, the last one wins.
        if (notebook.isDefaultNotebook()) {
          defaultNotebook = notebook;
        }
      }

      activity.notebookGuid = mealDb.getFoodNotebookGuid(mealDb.getWritableDatabase());
      FoodPreferenceActivity.logger.debug("updateNotebookList - currentFoodNotebook=" + activity.notebookGuid);
      // A stored GUID always wins; the default notebook is only a fallback.
      if (null == activity.notebookGuid && null != defaultNotebook) {
        activity.notebookGuid = defaultNotebook.getGuid();
      }

      FoodPreferenceActivity.logger.debug("time to query notebooks=" + (System.currentTimeMillis() - start));
      activity.handler.post(new NotebookUpdateDone(this));
    } catch (Exception e) {
      FoodPreferenceActivity.logger.debug("failed to update notebook list", e);
    }
  }
}
