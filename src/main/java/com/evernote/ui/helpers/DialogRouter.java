package com.evernote.ui.helpers;

import com.evernote.ui.ActionBarHelper;

/**
 * Dialog ids come in blocks of twenty per fragment type: ids 400-419 belong to type 20.
 */
public final class DialogRouter
{
    public static boolean handles(int id, ActionBarHelper fragment)
    {
        return fragment != null && id / 20 == fragment.getFragmentType();
    }
}
