/*
 * Checks RecipeProvider's content URIs through a ContentResolver. A recipe note with one PNG
 * resource is stored locally. The test then reads the note's HTML, the resource's bytes and MIME
 * type, and a script served from the base URI. The note's ENML refers to the resource by the hex
 * of its body hash, and the HTML must turn that en-media element into an img that points at the
 * resource's data URI.
 */
package com.evernote.food.recipes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.net.Uri;

import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.Resource;
import com.evernote.client.session.account.DaoLookup;
import com.evernote.codec.HexUtil;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.food.dao.DaoSession;
import com.evernote.food.dao.NoteDao;
import com.evernote.ui.LocalAccount;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Writer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecipeProviderTest {

    @After
    public void tearDown() throws Exception {
        LocalAccount.close();
    }

    /**
     * Copies the stream into memory in 1 KB chunks until read returns -1, then closes it.
     */
    private static byte[] read(ContentResolver cr, Uri uri) throws Exception {
        InputStream in = cr.openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void servesARecipesHtmlWithItsPhotoLinkAndThePhoto() throws Exception {
        // An account with no tags and a single "Recipes" notebook with guid "nb-1".
        LocalAccount.open(new String[0], new String[][] { { "Recipes", "nb-1" } });
        DaoSession session = DaoLookup.getDao(AccountManager2.getInstance().getAccount().getLoginInfo());
        ClientNote note = new ClientNote();
        note.setTitle("Soup");
        note.setNotebookGuid("nb-1");
        note.setAttributes(new NoteAttributes());
        note.getAttributes().setContentClass(NoteDao.RECIPE_CONTENT_CLASS);
        // The note is created without content. Its ENML is written later through the content
        // writer, once the resource exists and its hash can be put into the markup.
        session.getNoteDao().createEmptyNote(note);
        // Five bytes that are only compared back unchanged; they need not be a valid PNG.
        byte[] photo = { 1, 2, 3, 4, 5 };
        Resource res = new Resource();
        res.setNoteId(note.getNoteId());
        res.setMime("image/png");
        session.getResourceDao().createWithData(res, new ByteArrayInputStream(photo));
        Writer w = session.getNoteDao().getContentWriter(note.getNoteId());
        // The en-media hash is the hex of the body hash computed when createWithData stored the
        // bytes. It is the only link from the markup to the resource.
        w.write("<?xml version=\"1.0\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
                + "<en-note><h1>Soup</h1><en-media type=\"image/png\" hash=\""
                + HexUtil.toHex(res.getData().getBodyHash()) + "\"/></en-note>");
        // The writer is closed before anything is read, so the full content has been written when
        // the provider reads it.
        w.close();

        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The note's HTML lives at "<noteId>/content/html" under notesUri and is decoded as UTF-8.
        String html = new String(read(cr, Uri.withAppendedPath(RecipeProvider.notesUri, note.getNoteId() + "/content/html")), "UTF-8");
        assertTrue(html, html.contains("<h1>Soup</h1>"));
        Uri resUri = Uri.withAppendedPath(RecipeProvider.resourcesUri, res.getId() + "/data");
        assertTrue(html, html.contains("<img src=\"" + resUri + "\"/>"));
        // No "<en-" prefix may remain, so both en-note and en-media must have been replaced in the
        // HTML.
        assertTrue(html.indexOf("<en-") < 0);

        assertArrayEquals(photo, read(cr, resUri));
        assertEquals("image/png", cr.getType(resUri));
        // The scale path reports no MIME type, unlike the resource URI, which reports the type
        // stored for the resource.
        assertNull(cr.getType(Uri.withAppendedPath(RecipeProvider.notesUri, note.getNoteId() + "/content/scale")));
        // The "notejs" path under the base URI serves a script that works on the page's img
        // elements.
        String script = new String(read(cr, Uri.withAppendedPath(RecipeProvider.baseUri, "notejs")), "UTF-8");
        assertTrue(script, script.contains("getElementsByTagName(\"img\")"));
    }
}
