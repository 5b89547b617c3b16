/*
 * Tests the recipe viewer in two places: as a standalone ViewRecipeActivity opened with a note id,
 * and inside SlidingMainActivity through the My Recipes list, where the recipe is also deleted.
 * Both tests build a note with recipe() and then wait on the fragment's loaded flag through await.
 * await sleeps and idles the main looper because the note loads asynchronously. The viewer's
 * WebView is expected to load the provider's scale URI for the note rather than HTML passed in
 * directly.
 */
package com.evernote.food.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.account.DaoLookup;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.food.Food;
import com.evernote.food.R;
import com.evernote.food.SlidingMainActivity;
import com.evernote.food.dao.DaoSession;
import com.evernote.food.dao.NoteDao;
import com.evernote.ui.LocalAccount;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Writer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewRecipeActivityTest {

    @After
    public void tearDown() throws Exception {
        LocalAccount.close();
    }

    /**
     * Opens a fresh local account and stores a recipe whose ENML is only an h1 with the title.
     * Each test calls it once, because it opens the account that tearDown closes. The title is put
     * into the markup as is, so it must not contain XML special characters.
     */
    private static ClientNote recipe(String title) throws Exception {
        LocalAccount.open(new String[0], new String[][] { { "Recipes", "nb-1" } });
        DaoSession session = DaoLookup.getDao(AccountManager2.getInstance().getAccount().getLoginInfo());
        ClientNote note = new ClientNote();
        note.setTitle(title);
        note.setNotebookGuid("nb-1");
        note.setAttributes(new NoteAttributes());
        note.getAttributes().setContentClass(NoteDao.RECIPE_CONTENT_CLASS);
        session.getNoteDao().createEmptyNote(note);
        Writer w = session.getNoteDao().getContentWriter(note.getNoteId());
        w.write("<?xml version=\"1.0\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
                + "<en-note><h1>" + title + "</h1></en-note>");
        w.close();
        return note;
    }

    /**
     * Gives up after 500 tries of about 20 ms each without failing, so a load that never finishes
     * shows up as a failed assertion in the caller.
     */
    private static void await(ViewRecipeFragment fragment) throws Exception {
        for (int i = 0; i < 500 && !fragment.loaded; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aRecipeNoteOpensFromItsIntentAndShowsItsHtml() throws Exception {
        ClientNote note = recipe("Soup");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewRecipeActivity.class)
                .putExtra("ExtraNoteId", note.getNoteId()).putExtra("ExtraTitle", "Soup");
        ViewRecipeActivity activity = Robolectric.buildActivity(ViewRecipeActivity.class, intent).setup().get();
        // The activity adds its viewer under the tag "FOOD_FRAGMENT".
        ViewRecipeFragment fragment = (ViewRecipeFragment) activity.getSupportFragmentManager().findFragmentByTag("FOOD_FRAGMENT");
        await(fragment);

        String url = shadowOf(fragment.webView).getLastLoadedUrl();
        // The WebView is pointed at RecipeProvider's "<noteId>/content/scale" URI, so the page
        // content is fetched through the provider.
        assertEquals(Uri.withAppendedPath(RecipeProvider.notesUri, note.getNoteId() + "/content/scale").toString(), url);
        // Reading that same URI back one byte at a time confirms that it serves the note's HTML.
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(url));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;)
            out.write(b);
        in.close();
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("<h1>Soup</h1>"));
        // The activity title comes from the "ExtraTitle" extra.
        assertEquals("Soup", activity.getTitle().toString());
    }

    @Test
    @Config(application = Food.class)
    public void myRecipesOpensARecipeInsideTheMainScreenAndDeleteTakesItOffTheList() throws Exception {
        // The nanoTime suffix keeps the title unique, so getPosition finds this note's row and no
        // other.
        ClientNote note = recipe("Stew " + System.nanoTime());
        SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // My Recipes is opened by clicking the section header inside its frame.
        main.findViewById(R.id.my_recipes_frame).findViewById(R.id.section_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyRecipesFragment list = (MyRecipesFragment) main.getSupportFragmentManager().findFragmentByTag("MyRecipes");
        // The row's adapter position is used below as both the position and the id for
        // performItemClick.
        int row = list.adapter.getPosition(note.getTitle());
        ListView listView = (ListView) list.getView().findViewById(R.id.list);
        listView.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // Inside the main screen the viewer is added under the tag "ViewFragment0" and not
        // "FOOD_FRAGMENT".
        ViewRecipeFragment fragment = (ViewRecipeFragment) main.getSupportFragmentManager().findFragmentByTag("ViewFragment0");
        await(fragment);
        assertEquals(note.getNoteId(), fragment.note.getNoteId());

        // Presses back at most three times, and only while the back stack still has entries, to
        // return to the list.
        for (int i = 0; i < 3 && main.getSupportFragmentManager().getBackStackEntryCount() > 0; i++) {
            main.onBackPressed(); // back on the list (the first back may close the drawer)
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Opening the same row again checks that the viewer can be shown a second time and that
        // its container becomes visible.
        listView.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (ViewRecipeFragment) main.getSupportFragmentManager().findFragmentByTag("ViewFragment0");
        await(fragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_fragment_container).getVisibility());

        // Delete asks for confirmation first; the dialog's positive button carries out the delete.
        shadowOf(main).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 500 times, 20 ms apart, until the title is gone from the adapter.
        for (int i = 0; i < 500 && list.adapter.getPosition(note.getTitle()) >= 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(-1, list.adapter.getPosition(note.getTitle()));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ViewFragment0") == null);
        // Deleting removes the viewer fragment but leaves the main screen open.
        assertFalse(main.isFinishing());
    }
}
