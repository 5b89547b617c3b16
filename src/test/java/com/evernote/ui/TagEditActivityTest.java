/*
 * Drives the tag editor as it is opened for editing a meal, over a local account with four tags
 * and no notebooks, with lunch already chosen. Tests type into the bubble field's edit text, press
 * a bubble's close button, pick a suggestion or fire the keyboard action. They then check the tags
 * list, the suggestion adapter and the result the activity returns. Each typing step idles the
 * main looper so that text listeners and posted work run before the next step.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TagEditActivityTest
{
    @After
    public void tearDown() throws Exception
    {
        LocalAccount.close();
    }

    private TagEditActivity activity;
    private AutoCompleteTextView edit;

    @Before
    public void setUp() throws Exception
    {
        // Wine is stored capitalised, which lets addRemoveAndSuggestTagsForAMeal check that typing
        // wine yields the stored spelling.
        LocalAccount.open(new String[] { "lunch", "Wine", "dinner", "dessert" }, new String[0][]);
        // the intent MealActivity.openTagEditor sends
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.evernote.food", TagEditActivity.class.getName());
        intent.putExtra("IS_EDIT", true);
        intent.putExtra("USE_MENU", true);
        // TAG_LIST seeds lunch as the only chosen tag, so it starts as the first bubble.
        intent.putExtra("TAG_LIST", new ArrayList<String>(Arrays.asList("lunch")));
        activity = Robolectric.buildActivity(TagEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        edit = ((BubbleField) activity.findViewById(R.id.bubble_field)).getEditText();
    }

    /**
     * Replaces the whole field text, then idles the looper so listeners triggered by the change
     * have run before the test continues.
     */
    private void type(String text)
    {
        edit.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addRemoveAndSuggestTagsForAMeal() throws Exception
    {
        type("wine,");                  // the comma commits; the stored spelling wins
        // findViewById returns the first close button in the activity, which belongs to the lunch
        // bubble, so this click removes lunch.
        activity.findViewById(R.id.close_btn).performClick();   // first bubble: "lunch"
        type("di");
        // Suggestions arrive off the main thread, so the loop sleeps and idles up to 100 times,
        // about two seconds, until the popup shows.
        for (int i = 0; i < 100 && !edit.isPopupShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Of the stored tags, only dinner begins with di.
        assertEquals(1, activity.tagSuggestions.getCount());
        // A throwaway ListView carries the suggestion adapter, so the field's item click listener
        // can read the row at position 0 from it.
        ListView dropDown = new ListView(activity);
        dropDown.setAdapter(activity.tagSuggestions);
        edit.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);

        shadowOf(activity).clickMenuItem(R.id.ok);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Result order follows the order in which tags were added, Wine then dinner, and lunch is
        // gone.
        assertEquals(Arrays.asList("Wine", "dinner"), shadowOf(activity).getResultIntent().getStringArrayListExtra("TAGS"));
    }

    @Test
    public void theKeyboardsActionKeyAddsTheTypedTag()
    {
        type("soup");
        // Masking the IME options with IME_MASK_ACTION gives the action id the field declares, so
        // the test fires the same action the keyboard key would.
        edit.onEditorAction(edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);   // the action the field declares
        // The typed tag is appended after lunch, and the field is cleared for the next tag.
        assertEquals(Arrays.asList("lunch", "soup"), activity.tags);
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void backWithChangesAsksBeforeDiscarding()
    {
        // Removing lunch makes the tag list differ from the one passed in, and that change is what
        // makes back ask before leaving.
        activity.findViewById(R.id.close_btn).performClick();
        // onKeyDown returns true, consuming back instead of finishing straight away.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button confirms discarding, so the activity finishes with RESULT_CANCELED.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
