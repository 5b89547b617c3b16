/*
 * Builds a BubbleField inside a bare Activity and checks how refreshTags turns its tag list into
 * views in the WrapLayout: one bubble per tag, followed by the edit text. The field keeps the list
 * it was given, so a test that changes that list must call refreshTags again to see the change.
 */
package com.evernote.ui.bubblefield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.evernote.food.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BubbleFieldTest {

    @Test
    public void tagsShowAsBubblesBeforeTheInputAndCloseReportsTheTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BubbleField field = new BubbleField(activity);
        final List<String> removed = new ArrayList<String>();
        field.setBubbleListener(new BubbleListener() {
            public void onBubbleRemoved(String tag) { removed.add(tag); }
        });
        ArrayList<String> tags = new ArrayList<String>(Arrays.asList("Soup", "Quick"));
        field.setTags(tags);
        field.refreshTags();

        WrapLayout wrap = (WrapLayout) field.findViewById(R.id.wrap_layout);
        // Two bubbles plus the input make three children, with the input always last.
        assertEquals(3, wrap.getChildCount());
        assertEquals("Soup", ((TextView) wrap.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertTrue(wrap.getChildAt(2) instanceof AutoCompleteTextView);

        // Closing the Soup bubble reports soup in lower case to the listener but leaves the list
        // alone: the test removes Soup itself, and one bubble then remains.
        wrap.getChildAt(0).findViewById(R.id.close_btn).performClick();
        assertEquals(Arrays.asList("soup"), removed);

        tags.remove(0);
        field.refreshTags();
        // After the list loses Soup, refreshTags rebuilds the children as one bubble plus the
        // input.
        assertEquals(2, wrap.getChildCount());
        assertEquals("Quick", ((TextView) wrap.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void emptyTagListShowsOnlyTheHintedInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BubbleField field = new BubbleField(activity);
        field.setTags(new ArrayList<String>(Arrays.asList("Soup")));
        field.refreshTags();
        // Setting an empty list after a non-empty one checks that refreshTags removes old bubbles
        // rather than only adding new ones.
        field.setTags(new ArrayList<String>());
        field.refreshTags();

        WrapLayout wrap = (WrapLayout) field.findViewById(R.id.wrap_layout);
        assertEquals(1, wrap.getChildCount());
        // With no tags, only the input is left, and it shows the add_tags hint.
        assertEquals(activity.getString(R.string.add_tags), field.getEditText().getHint().toString());
    }
}
