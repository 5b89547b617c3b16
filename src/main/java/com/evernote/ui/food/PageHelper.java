/*
 * Decides whether an item index belongs to a page, treating each page as a block of 20 items
 * numbered from 0.
 */
package com.evernote.ui.food;

import com.evernote.ui.BaseFoodFragment;
import com.evernote.ui.BaseLoginFragment;

/** utils for managing pages */
public final class PageHelper
{
    static public boolean isItemOnPage(int item, BaseLoginFragment page)
    {
        if (page == null) {
            return false;
        }
        
        int pageIndex = page.getLayoutResId();
        // Example: item 45 gives 45/20 = 2, so it is on the page whose getLayoutResId returns 2.
        final boolean onPage = (item / 20) == pageIndex;
        return onPage;
    }

    static public boolean isItemOnPage(int item, BaseFoodFragment page)
    {
        if (page == null) {
            return false;
        }

        int pageIndex = page.getFragmentType();
        final boolean onPage = (item / 20) == pageIndex;
        return onPage;
    }
}
