/*
 * Defines the default hooks that a main section fragment can override: notices for being replaced,
 * reselected or after login, search support with a hint, menu population, and a new-user flag.
 * Every default does nothing, offers no search and shows the main menu.
 */
package com.evernote.ui;

import com.actionbarsherlock.view.Menu;

/** Base of the fragments that SlidingMainActivity shows as its main section (one per drawer section). */
public abstract class MainFragment extends ActionBarHelper
{
    protected boolean newUser;

    public void onReplaced()
    {
    }

    public void onReselected()
    {
    }

    public boolean supportsSearch()
    {
        return false;
    }

    public boolean showsMainMenu()
    {
        return true;
    }

    public void populateMenu(Menu menu)
    {
    }

    public String getSearchHint()
    {
        return null;
    }

    public void search(String text)
    {
    }

    public void onSearchClosed()
    {
    }

    public void setNewUser(boolean newUser)
    {
        this.newUser = newUser;
    }

    public void onUserLoggedIn()
    {
    }
}
