/*
 * Base for fragments that end with a result. getResultIntent returns the data stored by
 * setActivityResult.
 */
package com.evernote.ui;

import android.content.Intent;

/**
 * A picker fragment that ends with a result: code and intent, read by its host.
 */
public abstract class ActionFragment extends ActionBarHelper
{
    public final Intent getResultIntent()
    {
        return resultData;
    }
}
