/*
 * Background job started by LanguageChangeListener that writes the activity's current notebook
 * guid into the account's meal database as the food notebook. Any failure is logged, not thrown.
 */
package com.evernote.food;

import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.food.dao.MealDatabase;

final class NotebookUpdateTask implements Runnable {
  final LanguageChangeListener owner;

  NotebookUpdateTask(LanguageChangeListener languageChangeListener) {
    owner = languageChangeListener;
  }

  @Override
  public final void run() {
    try {
      MealDatabase db = (MealDatabase) AndroidClientDaoProvider.forAccount(owner.activity.accountInfo.getLoginInfo());
      db.setFoodNotebookGuid(db.getWritableDatabase(), owner.activity.notebookGuid);
    } catch (Exception e) {
    	FoodPreferenceActivity.logger.error("failed to update notebook list", e);
    }
  }
}
