/*
 * Drives the notebook and tag picker activities under Robolectric against a local account with two
 * tags and two notebooks, and checks what each picker returns to its caller. Every test builds the
 * activity from an explicit intent and calls listOf to settle the main looper and lay out the
 * list. It then clicks rows or menu items through shadows and reads the result code and extras.
 * setUp opens the account before each test and tearDown closes it afterwards, so every test starts
 * from the same data.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evernote.food.R;
import com.evernote.ui.bubblefield.BubbleField;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest
{
    @After
    public void tearDown() throws Exception
    {
        LocalAccount.close();
    }

    @Before
    public void setUp() throws Exception
    {
        // Tag names come first, and each notebook entry is a name and guid pair; pickANotebook
        // expects row 1 to yield the second pair's guid, so it relies on the picker listing
        // notebooks in this order.
        LocalAccount.open(new String[] { "lunch", "soup" },
                new String[][] { { "Food", "nb-food-guid" }, { "Recipes", "nb-recipes-guid" } });
    }

    /**
     * Runs queued main-looper work so rows loaded by posted tasks reach the adapter, then measures
     * the list and lays it out at 480 by 800 pixels so it has a size before tests click its rows.
     */
    private static ListView listOf(Activity activity)
    {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void pickANotebook()
    {
        // as ClipDetailsActivity.selectNotebook starts it (request 2)
        Intent intent = new Intent().setClassName("com.evernote.food", NotebookSelectActivity.class.getName());
        // setup() takes the activity through create, start and resume, so the list is filled as it
        // would be on screen.
        NotebookSelectActivity activity = Robolectric.buildActivity(NotebookSelectActivity.class, intent).setup().get();
        ListView list = listOf(activity);

        // A single row click is enough: the picker finishes at once with RESULT_OK and returns the
        // chosen notebook's guid under the NotebookGuid extra.
        shadowOf(list).performItemClick(1);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("nb-recipes-guid", shadowOf(activity).getResultIntent().getStringExtra("NotebookGuid"));
    }

    @Test
    public void pickTagsAndApply()
    {
        // as ClipDetailsActivity.selectTags starts it (request 3)
        Intent intent = new Intent().setClassName("com.evernote.food", TagsActivity.class.getName());
        // TAG_LIST seeds the tags that are already chosen, so lunch starts selected and clicking
        // its row toggles it off.
        intent.putStringArrayListExtra("TAG_LIST", new ArrayList<String>(Arrays.asList("lunch")));
        TagsActivity activity = Robolectric.buildActivity(TagsActivity.class, intent).setup().get();
        ListView list = listOf(activity);

        shadowOf(list).performItemClick(0);   // "lunch": chosen, so dropped
        shadowOf(list).performItemClick(1);   // "soup": added
        // The ok menu item ends the picker and returns the selection as it stands after the
        // clicks.
        shadowOf(activity).clickMenuItem(R.id.ok);

        assertTrue(activity.isFinishing());
        // Only soup remains: the first click removed lunch and the second added soup, so row
        // clicks toggle membership rather than append.
        assertEquals(Arrays.asList("soup"), shadowOf(activity).getResultIntent().getStringArrayListExtra("TAGS"));
    }

    @Test
    public void aTypedTagWithACommaIsRefused()
    {
        Intent intent = new Intent().setClassName("com.evernote.food", TagsActivity.class.getName());
        TagsActivity activity = Robolectric.buildActivity(TagsActivity.class, intent).setup().get();
        // Called for its side effects only: pending looper work runs and the list is laid out
        // before the field text is set.
        listOf(activity);
        ((BubbleField) activity.findViewById(R.id.bubble_field)).setFieldText("red,wine");
        // Text left in the bubble field is checked when ok is pressed.
        shadowOf(activity).clickMenuItem(R.id.ok);

        // A comma in the typed text keeps the activity open and shows a toast instead of returning
        // a result.
        assertFalse(activity.isFinishing());
        assertEquals("A tag cannot contain commas or start or end with a space.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeTagsReturnsNothing()
    {
        Intent intent = new Intent().setClassName("com.evernote.food", TagsActivity.class.getName());
        TagsActivity activity = Robolectric.buildActivity(TagsActivity.class, intent).setup().get();
        listOf(activity);
        // Closing through the close menu item still finishes the activity, but with
        // RESULT_CANCELED rather than RESULT_OK.
        shadowOf(activity).clickMenuItem(R.id.close);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
