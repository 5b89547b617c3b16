/*
 * Drives ClipDetailsActivity as an editor for a recipe note that already exists. The test seeds a
 * local account with one tagged recipe and opens the activity with the note's id. It waits for the
 * form to fill, then changes the title and tags through a round trip to the tag picker and
 * confirms with the OK menu item. Finally it reads the note back from the database. The await
 * helper mixes main-looper idling with short sleeps, because the activity's loading and saving may
 * finish on other threads and post results back to the main looper. The account is opened inside
 * the test and closed in tearDown, so no state carries over to the next test.
 */
package com.evernote.food.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.DirtyState;
import com.evernote.client.session.account.DaoLookup;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.food.R;
import com.evernote.food.dao.DaoSession;
import com.evernote.food.dao.NoteDao;
import com.evernote.ui.LocalAccount;
import com.evernote.ui.TagsActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ClipDetailsActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs even when the test fails, so the account opened by LocalAccount.open never carries
        // over to another test.
        LocalAccount.close();
    }

    /**
     * Polls the condition up to 500 times and sleeps 20 ms after each miss, so it gives up after
     * about 10 s of sleeping. The main looper is idled before each check so that posted callbacks,
     * such as view updates, have run before the condition reads the views. On timeout it throws
     * AssertionError instead of returning, so callers need no assert of their own.
     */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void editsARecipesTitleAndTags() throws Exception {
        // Seeds one tag name and one notebook, "Recipes" with guid "nb-1". The activity later
        // shows that notebook's name for the recipe.
        LocalAccount.open(new String[] { "soup" }, new String[][] { { "Recipes", "nb-1" } });
        final DaoSession session = DaoLookup.getDao(AccountManager2.getInstance().getAccount().getLoginInfo());
        ClientNote recipe = new ClientNote();
        recipe.setTitle("Soup");
        recipe.setNotebookGuid("nb-1");
        recipe.setAttributes(new NoteAttributes());
        // The recipe content class is set before createRecipe stores the note, so the note is
        // created as a recipe.
        recipe.getAttributes().setContentClass(NoteDao.RECIPE_CONTENT_CLASS);
        session.getNoteDao().createRecipe(recipe, "<en-note>Simmer.</en-note>");
        // Tags are attached by name through the note-tag table, using the id that createRecipe
        // assigned to the note.
        session.getDatabase().getNoteTagDao().setTagNames(recipe.getNoteId(), Arrays.asList("soup").iterator());

        // as ViewRecipeFragment's edit opens it
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ClipDetailsActivity.class).putExtra("ExtraNoteId", recipe.getNoteId());
        // setup() takes the activity through create, start, resume and visible, but the fields may
        // still be empty until the note has loaded.
        final ClipDetailsActivity activity = Robolectric.buildActivity(ClipDetailsActivity.class, edit).setup().get();
        final EditText title = (EditText) activity.findViewById(R.id.clip_note_title);
        // The title showing the stored value is the signal that loading is done. The tag and
        // notebook checks come only after this, on the assumption that the same load fills them.
        await(() -> "Soup".equals(title.getText().toString()));
        TextView tags = (TextView) activity.findViewById(R.id.clip_note_tags);
        assertEquals("soup", tags.getText().toString());
        assertEquals("Recipes", ((TextView) activity.findViewById(R.id.clip_note_notebook)).getText().toString());

        // The title is typed before the tag picker round trip. The final check on the saved title
        // shows that the picker's result does not overwrite the edit.
        title.setText("Tomato soup");
        tags.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TagsActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker receives the current tags under "TAG_LIST", while its result comes back under
        // a different key, "TAGS".
        assertEquals(Arrays.asList("soup"), picker.intent.getStringArrayListExtra("TAG_LIST"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("TAGS", new ArrayList<String>(Arrays.asList("soup", "quick"))));
        // The returned tags are shown joined with ", " in the order the picker gave them.
        assertEquals("soup, quick", tags.getText().toString());

        // OK starts the save, and the activity finishes only once the save has completed. That is
        // why the next step waits on isFinishing rather than asserting at once.
        shadowOf(activity).clickMenuItem(R.id.ok);
        await(() -> activity.isFinishing());
        // A successful edit is expected to end with result code 5 and to send an "ActionNewClip"
        // broadcast.
        assertEquals(5, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "ActionNewClip".equals(i.getAction())));

        ClientNote saved = LoadNoteTask.load(session, recipe.getNoteId());
        assertEquals("Tomato soup", saved.getTitle());
        assertEquals(Arrays.asList("soup", "quick"), saved.getTagNames());
        // Changes saved through the form leave the note DIRTY, which marks it for upload by the
        // next sync.
        assertEquals(DirtyState.DIRTY, saved.getDirtyState());
    }
}
