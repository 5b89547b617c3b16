package com.evernote.ui.food;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.evernote.food.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactTagAdapterTest
{
    @Test
    public void suggestsTagsByNamePrefixIgnoringCase() throws Exception
    {
        com.evernote.ui.LocalAccount.open(new String[] { "Wine", "wild rice", "lunch" }, new String[0][]);
        ContactTagAdapter adapter = new ContactTagAdapter(RuntimeEnvironment.getApplication(), null,
                new String[] { "name" }, new int[] { R.id.title });

        Cursor typed = adapter.runQueryOnBackgroundThread("WI");
        assertEquals(2, typed.getCount());
        typed.moveToFirst();
        assertEquals("wild rice", adapter.convertToString(typed));
        assertEquals(3, adapter.runQueryOnBackgroundThread(null).getCount());
    }
}
