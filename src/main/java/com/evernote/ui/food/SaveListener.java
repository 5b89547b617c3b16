/*
 * Callbacks that run on the save worker thread after each save attempt; a failure may carry a null
 * meal and a null exception.
 */
package com.evernote.ui.food;

import com.evernote.food.dao.Meal;

public interface SaveListener {

    void onSaved();

    void onSaveFailed(Meal m, Exception ex);
}
